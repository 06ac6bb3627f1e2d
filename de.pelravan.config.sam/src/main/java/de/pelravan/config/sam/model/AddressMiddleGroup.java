/*
 * Third tree level: it keeps the addresses of one main/middle pair in a map keyed by their 8-bit
 * index. The model adds and removes entries through the protected methods, which keep the
 * address's parent link in step.
 */
package de.pelravan.config.sam.model;

import java.util.HashMap;

public class AddressMiddleGroup extends TreeNode<AddressMainGroup, AddressData> {

  private AddressMainGroup parent;

  private int index;

  private HashMap<Integer, AddressData> children = new HashMap<Integer, AddressData>(256);

  public AddressMiddleGroup(AddressMainGroup parent, int index) {
    super();
    this.parent = parent;
    this.index = index;
    setName("MiddleGroup " + index);
  }

  /**
   * The parent is set before insertion. Adding to a key that is already present replaces the old
   * entry in the map.
   */
  protected void add(int address, AddressData dp) {
    dp.setParent(this);
    children.put(address, dp);
  }

  protected void remove(int address) {
    children.remove(address);
  }

  public AddressData get(int index) {
    return children.get(index);
  }

  public int getAddressCount() {
    return children.size();
  }

  @Override
  public AddressData[] getChildren() {
    // Returns a fresh array in HashMap iteration order, which is not guaranteed to be sorted by
    // index.
    return children.values().toArray(new AddressData[children.size()]);
  }

  public int getIndex() {
    return index;
  }

  @Override
  public AddressMainGroup getParent() {
    return parent;
  }

  @Override
  public boolean isUserCreated() {
    // Returns true for an empty group, because no entry can fail the check.
    for (AddressData dp : children.values()) {
      if (!dp.isUserCreated()) {
        return false;
      }
    }
    return true;
  }
}
