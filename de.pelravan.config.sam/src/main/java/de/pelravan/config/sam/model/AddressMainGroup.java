/*
 * Fixed node under a world that owns exactly eight middle groups, built in the constructor. Its
 * counts, address lists and user-created flag are all worked out by asking those middle groups.
 */
package de.pelravan.config.sam.model;

public class AddressMainGroup extends TreeNode<AddressWorld, AddressMiddleGroup> {

  private int index;

  private AddressMiddleGroup[] middle = new AddressMiddleGroup[8];

  public AddressMainGroup(AddressWorld parent, int index) {
    super();
    this.index = index;
    setParent(parent);
    setName("MainGroup " + index);
    // All eight slots are filled at construction, so callers can index getChildren()[0..7] without
    // null checks.
    for (int i = 0; i < middle.length; i++) {
      middle[i] = new AddressMiddleGroup(this, i);
    }
  }

  @Override
  public AddressMiddleGroup[] getChildren() {
    return middle;
  }

  public int getIndex() {
    return index;
  }

  public int getAddressCount() {
    int ret = 0;
    for (AddressMiddleGroup middlegroup : middle) {
      ret += middlegroup.getAddressCount();
    }
    return ret;
  }

  public AddressData[] getAddresses() {
    // The array is sized by a first counting pass and then filled by copying. Both passes must see
    // the same contents, or arraycopy overflows or leaves null slots.
    AddressData[] ret = new AddressData[getAddressCount()];
    int index = 0;
    for (AddressMiddleGroup middlegroups : middle) {
      AddressData[] toAdd = middlegroups.getChildren();
      System.arraycopy(toAdd, 0, ret, index, toAdd.length);
      index += toAdd.length;
    }
    return ret;
  }

  @Override
  public boolean isUserCreated() {
    // Returns true only if every middle group reports true. Since an empty middle group reports
    // true, a main group with no addresses counts as user-created.
    for (AddressMiddleGroup group : middle) {
      if (!group.isUserCreated()) {
        return false;
      }
    }
    return true;
  }

}
