/*
 * Writes one world in the text form ESFReader reads: a name line, then one line per address. Each
 * address line holds a three-part dotted name, the address name, the EIS key and a fixed "Low".
 */
package de.pelravan.config.sam.parser;

import de.pelravan.config.sam.model.AddressData;
import de.pelravan.config.sam.model.AddressMainGroup;
import de.pelravan.config.sam.model.AddressMiddleGroup;
import de.pelravan.config.sam.model.AddressWorld;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class ESFWriter {

  public ESFWriter() {
  }

  public void save(AddressWorld world, OutputStream out) throws IOException {
    System.out.println("saving esf data");
    int address;
    String addressString;
    OutputStreamWriter osw = new OutputStreamWriter(out, "ISO-8859-1");
    osw.write(world.getName() + "\n");
    for (AddressMainGroup main : world.getChildren()) {
      for (AddressMiddleGroup middle : main.getChildren()) {
        for (AddressData dp : middle.getChildren()) {
          addressString = "";
          // For example, main 3, middle 5 and sub 10 are written as 3/5/10 in three-level layout
          // or 3/1290 in two-level layout. Any other layout leaves the address text empty.
          if (world.is3Layer()) {
            addressString =
                main.getIndex() + "/" + middle.getIndex() + "/" + dp.getIndex();
          } else if (world.is2Layer()) {
            address = (middle.getIndex() << 8) | dp.getIndex();
            addressString = main.getIndex() + "/" + address;
          }
          // The middle-group name is always written, so every line has three dotted parts.
          osw.write(main.getName() + "." + middle.getName() + "." + addressString + "\t"
              + dp.getName() + "\t" + dp.getEisType().getKey() + "\t" + "Low" + "\n");
        }
      }
    }
    // Flushes without closing; closing the stream is left to the caller.
    osw.flush();
  }

}
