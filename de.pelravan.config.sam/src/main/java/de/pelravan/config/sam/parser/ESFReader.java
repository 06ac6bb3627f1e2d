/*
 * Reads one world from ISO-8859-1 text. The first line is the world name. Each following line
 * holds tab-separated fields: a dotted group name ending in an address, the address name and an
 * EIS label. The world is created under sysID if the model lacks it. With replace false, existing
 * group names, layout and addresses are kept.
 */
package de.pelravan.config.sam.parser;

import de.pelravan.config.sam.model.AddressData;
import de.pelravan.config.sam.model.AddressModel;
import de.pelravan.config.sam.model.AddressWorld;
import de.pelravan.utils.eis.EIS;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ESFReader {

  public ESFReader() {
  }

  public AddressModel parse(InputStream is, int sysID, String modelName) throws IOException {
    AddressModel model = new AddressModel(modelName);
    return parse(is, sysID, model, true);
  }

  public AddressModel parse(InputStream is, int sysID, AddressModel model, boolean replace)
      throws IOException {

    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "ISO-8859-1"));

    // An existing world under sysID is reused, so data is merged into it rather than replacing it.
    AddressWorld world = model.get(sysID);
    if (world == null) {
      world = new AddressWorld(sysID);
      model.put(sysID, world);
    }

    String str;
    str = reader.readLine();
    // The world name is overwritten from the first line whatever the value of replace.
    world.setName(str);
    int main;
    int middle;
    int sub;
    AddressData dp;
    while ((str = reader.readLine()) != null) {
      String[] part = str.split("\t");
      // At least four fields are required, but only the first three are read.
      if (part.length < 4) {
        System.out.println("ESFReader: Skipping invalid line " + str);
        continue;
      }

      // The dot is escaped because split takes a regex. Two parts means name.address, three parts
      // means main.middle.address, and any other count is skipped.
      String[] bez = part[0].split("\\.");
      String[] addr;
      switch (bez.length) {
        case 2:
          addr = bez[1].split("/");
          break;
        case 3:
          addr = bez[2].split("/");
          break;
        default:
          System.out.println("ESFReader: Skipping invalid line " + str);
          continue;
      }

      String layoutString;
      // A three-part address gives main/middle/sub directly. Otherwise the second part packs
      // middle into bits 8 to 10; for example, "3/1290" (0x50A) gives main 3, middle 5, sub 10. A
      // non-numeric part throws NumberFormatException, and fewer than two parts throws an index
      // exception.
      if (addr.length == 3) {
        layoutString = AddressWorld.LAYOUT_3_LAYER;
        main = Integer.parseInt(addr[0]);
        middle = Integer.parseInt(addr[1]);
        sub = Integer.parseInt(addr[2]);
      } else {
        layoutString = AddressWorld.LAYOUT_2_LAYER;
        main = Integer.parseInt(addr[0]);
        sub = Integer.parseInt(addr[1]);
        middle = (sub & 0x0700) >>> 8;
        sub = (sub & 0x00FF);
      }
      // With replace true, each line sets the layout again, so the last valid line decides it.
      // With replace false, only lines read while the world is still empty set it.
      if (replace || world.getAddressCount() == 0) world.setLayoutString(layoutString);

      // With replace false, an existing address is kept and the line is skipped before any group
      // name is touched. With replace true, the add overwrites it.
      if (!replace && world.getChildren()[main].getChildren()[middle].get(sub) != null) continue;

      dp = new AddressData(false, sub);
      dp.setName(part[1]);
      if (replace || world.getChildren()[main].getAddressCount() == 0) world.getChildren()[main]
          .setName(bez[0]);
      // Only mainName.middleName.address names the middle group; in name.address bez[1] is the address.
      if (bez.length == 3 && (replace || world.getChildren()[main].getChildren()[middle].getAddressCount() == 0))
        world.getChildren()[main].getChildren()[middle].setName(bez[1]);
      // Only labels starting with "EIS 1" map to EIS_1; anything else becomes EIS_UNDEF.
      parseEIS(part[2], dp);
      model.addAddressData(sysID, main, middle, dp);
    }

    return model;
  }

  private void parseEIS(String str, AddressData dp) {
    if (str.startsWith("EIS 1")) {
      dp.setEisType(EIS.EIS_1);
    } else {
      dp.setEisType(EIS.EIS_UNDEF);
    }
  }
}
