/*
 * Writes worlds as tab-separated UTF-8 text. Each world gets a header line with sysID, layout and
 * name. Each address then gets a line with its packed address, EIS key, main-group name,
 * middle-group name and own name.
 */
package de.pelravan.config.sam.parser;

import de.pelravan.config.sam.model.AddressData;
import de.pelravan.config.sam.model.AddressMainGroup;
import de.pelravan.config.sam.model.AddressMiddleGroup;
import de.pelravan.config.sam.model.AddressWorld;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class ESFPWriter {

  public ESFPWriter() {
  }

  public void save(AddressWorld[] worlds, OutputStream out) throws IOException {
    int address;
    OutputStreamWriter osw = new OutputStreamWriter(out, "UTF-8");
    for (AddressWorld world : worlds) {
      osw.write(world.getSysID() + "\t" + world.getLayoutString() + "\t" + world.getName() + "\n");
      for (AddressMainGroup main : world.getChildren()) {
        for (AddressMiddleGroup middle : main.getChildren()) {
          for (AddressData dp : middle.getChildren()) {
            // Uses the same packing as AddressData.getCompleteAddress. For example, main 1, middle
            // 2 and index 7 give 2048 + 512 + 7 = 2567.
            address = (main.getIndex() << 11) | (middle.getIndex() << 8) | dp.getIndex();
            osw.write(address + "\t" + dp.getEisType().getKey() + "\t" + main.getName() + "\t"
                + middle.getName() + "\t" + dp.getName() + "\n");
          }
        }
      }
    }
    // Flushes but does not close, so the caller still owns and must close the stream.
    osw.flush();
  }

}
