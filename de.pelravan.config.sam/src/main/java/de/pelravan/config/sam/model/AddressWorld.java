/*
 * One addressing system, identified by sysID. It holds 32 main groups of eight middle groups each,
 * all built eagerly. The layout string tells writers whether to print addresses as main/middle/sub
 * or as main/combined.
 */
package de.pelravan.config.sam.model;

public class AddressWorld extends TreeNode<AddressModel, AddressMainGroup> {

  public static final String LAYOUT_1_LAYER = "1_LAYER";
  public static final String LAYOUT_2_LAYER = "2_LAYER";  
  public static final String LAYOUT_3_LAYER = "3_LAYER";

  private int sysID = 0;

  /**
   * A new world defaults to the three-level layout until a reader sets another.
   */
  private String layoutString = LAYOUT_3_LAYER;

  /**
   * 32 groups match the five bits above bit 11 in a packed 16-bit address (mask 0xF800).
   */
  private AddressMainGroup[] main = new AddressMainGroup[32];

  public AddressWorld(int sysID) {
    super();
    this.sysID = sysID;
    for (int i = 0; i < main.length; i++) {
      main[i] = new AddressMainGroup(this, i);
    }
  }

  @Override
  public AddressMainGroup[] getChildren() {
    return main;
  }

  public int getSysID() {
    return sysID;
  }

  /**
   * The model's map key is not changed here. AddressModel.remove and AddressData.getSysID use the
   * new value afterwards.
   */
  public void setSysID(int sysID) {
    this.sysID = sysID;
  }

  public String getLayoutString() {
    return layoutString;
  }

  /**
   * The check is an exact string comparison. Any other layout, including LAYOUT_1_LAYER, makes
   * both is2Layer and is3Layer false.
   */
  public boolean is2Layer() {
    return this.layoutString.equals(LAYOUT_2_LAYER);
  }

  public boolean is3Layer() {
    return this.layoutString.equals(LAYOUT_3_LAYER);
  }

  public void setLayoutString(String layoutString) {
    this.layoutString = layoutString;
  }

  public int getAddressCount() {
    int ret = 0;
    for (AddressMainGroup maingroup : main) {
      ret += maingroup.getAddressCount();
    }
    return ret;
  }

  public AddressData[] getAddresses() {
    AddressData[] ret = new AddressData[getAddressCount()];
    int index = 0;
    for (AddressMainGroup maingroups : main) {
      for (AddressMiddleGroup middlegroups : maingroups.getChildren()) {
        AddressData[] toAdd = middlegroups.getChildren();
        System.arraycopy(toAdd, 0, ret, index, toAdd.length);
        index += toAdd.length;
      }
    }
    return ret;
  }

  @Override
  public boolean isUserCreated() {
    // True only when all 32 main groups report true, which also holds for a world with no
    // addresses.
    for (AddressMainGroup group : main) {
      if (!group.isUserCreated()) {
        return false;
      }
    }
    return true;
  }

}
