package de.pelravan.config.sam.model;

/**
 * A node of the address tree: a name, a parent of type P and children of type C.
 */
public abstract class TreeNode<P, C> {

  private String name;

  private P parent;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public P getParent() {
    return parent;
  }

  public void setParent(P parent) {
    this.parent = parent;
  }

  public abstract C[] getChildren();

  /**
   * True if the node holds only addresses the user created in the Manager.
   */
  public abstract boolean isUserCreated();

}
