package de.pelravan.config.sam.parser;

import de.pelravan.config.sam.model.AddressData;
import de.pelravan.config.sam.model.AddressModel;
import de.pelravan.config.sam.model.AddressWorld;
import de.pelravan.utils.eis.EIS;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ESFPReader {

  public ESFPReader() {
  }

  public AddressModel parse(InputStream is, String name) throws IOException {
    AddressModel model = new AddressModel(name);
    return parse(is, model, true);
  }

  /**
   * The first line is sysID, layout and name, tab-separated, and so is the header of each further
   * world. Every other line needs exactly five
   * fields: packed address, EIS key, main name, middle name and name. With replace false, existing
   * world data and addresses are kept.
   */
  public AddressModel parse(InputStream is, AddressModel model, boolean replace) throws IOException {

    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
    String str;
    str = reader.readLine();
    AddressWorld world = readWorld(str.split("\t"), model, replace);

    int address;
    int main;
    int middle;
    int sub;
    AddressData dp;
    while ((str = reader.readLine()) != null) {
      String[] part = str.split("\t");
      // A file holds one or more worlds, each starting with its own header line.
      if (part.length == 3) {
        world = readWorld(part, model, replace);
        continue;
      }
      if (part.length != 5) {
        System.out.println("ESFPReader: Skipping invalid line " + str);
        continue;
      }
      address = Integer.parseInt(part[0]);
      // 4869 splits into main 2, middle 3 and sub 5. The masks keep main at 0..31 and middle at
      // 0..7, within the array sizes.
      main = (address & 0xF800) >>> 11;
      middle = (address & 0x0700) >>> 8;
      sub = (address & 0x00FF);

      // Checked before the address is added, so without replace a group takes its name from its
      // first line only.
      if (replace || world.getChildren()[main].getAddressCount() == 0) world.getChildren()[main]
          .setName(part[2]);
      if (replace || world.getChildren()[main].getChildren()[middle].getAddressCount() == 0)
        world.getChildren()[main].getChildren()[middle].setName(part[3]);

      if (!replace && world.getChildren()[main].getChildren()[middle].get(sub) != null) continue;

      // Parsed addresses are never marked user-created.
      dp = new AddressData(false, sub);
      dp.setEisType(EIS.getEisForKey(part[1]));
      dp.setName(part[4]);
      model.addAddressData(world.getSysID(), main, middle, dp);
    }
    return model;
  }

  private AddressWorld readWorld(String[] t, AddressModel model, boolean replace) {
    AddressWorld world;
    int sysID = Integer.parseInt(t[0]);
    world = model.get(sysID);
    if (world == null) {
      world = new AddressWorld(sysID);
      world.setName(t[2]);
      world.setLayoutString(t[1]);
      model.put(world.getSysID(), world);      
    } else if (replace){
      world.setName(t[2]);
      world.setLayoutString(t[1]);
    }
    return world;
  }

}
