/*
 * Leaf of a four-level address tree (world, main group, middle group, address) that stores only
 * its own index, an EIS type and whether a user created it. Main index, middle index, sysID and
 * world are not stored here; they are read by walking up parent links, so those getters need the
 * entry to be attached to a middle group.
 */
package de.pelravan.config.sam.model;

import de.pelravan.utils.eis.EIS;

public class AddressData extends TreeNode {

  private AddressMiddleGroup middleGroup = null;

  private int index;

  /**
   * Stays EIS_UNDEF until a reader or caller sets a type.
   */
  private EIS eisType = EIS.EIS_UNDEF;

  private boolean userCreated;

  public AddressData(boolean userCreated, int address) {
    this.userCreated = userCreated;
    this.index = address;
  }

  @Override
  public boolean isUserCreated() {
    return userCreated;
  }

  @Override
  public AddressMiddleGroup getParent() {
    return middleGroup;
  }

  public void setParent(AddressMiddleGroup middleGroup) {
    this.middleGroup = middleGroup;
  }

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public EIS getEisType() {
    return eisType;
  }

  public void setEisType(EIS eisType) {
    this.eisType = eisType;
  }

  @Override
  public Object[] getChildren() {
    // Addresses are leaves, so this returns null rather than an empty array.
    return null;
  }

  public int getCompleteAddress() {
    // Packs main into bits 11 and up, middle into bits 8 to 10 and index into bits 0 to 7. For
    // example, main 2, middle 3 and index 5 give 4096 + 768 + 5 = 4869. No masking is applied, so
    // index must stay below 256 and middle below 8.
    return (getMain() << 11) | (getMiddle() << 8) | (getIndex());
  }

  public int getSysID() {
    return getParent().getParent().getParent().getSysID();
  }

  public int getMain() {
    return getParent().getParent().getIndex();
  }

  public int getMiddle() {
    return getParent().getIndex();
  }

  public AddressWorld getWorld() {
    return getParent().getParent().getParent();
  }

  public AddressMainGroup getMainGroup() {
    return getParent().getParent();
  }

  public AddressMiddleGroup getMiddleGroup() {
    return getParent();
  }

}
