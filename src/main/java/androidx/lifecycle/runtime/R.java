package androidx.lifecycle.runtime;

public final class R {
  private R() {
  }

  public static final class id {
    /**
     * Resource id value; it must match the id in the packaged resources.
     */
    public static int view_tree_lifecycle_owner = 2131034192;

    private id() {
    }
  }
}
