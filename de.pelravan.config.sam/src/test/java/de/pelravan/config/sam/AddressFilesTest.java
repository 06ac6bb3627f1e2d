/*
 * Checks the address file formats and the tree built on them. ESF files are read for one system ID
 * and written back, and ESF+ files hold several worlds, each headed by ID, layout and name.
 * Merging an ESF+ update either keeps or replaces existing entries. The last test drives the
 * content provider, the label provider and the model's listener events. Addresses are compared as
 * sorted strings built by addresses(), so the order the model returns them in does not matter.
 */
package de.pelravan.config.sam;

import static org.junit.jupiter.api.Assertions.*;

import de.pelravan.config.sam.model.AddressData;
import de.pelravan.config.sam.model.AddressModel;
import de.pelravan.config.sam.model.AddressModelListener;
import de.pelravan.config.sam.model.AddressWorld;
import de.pelravan.config.sam.parser.ESFPReader;
import de.pelravan.config.sam.parser.ESFPWriter;
import de.pelravan.config.sam.parser.ESFReader;
import de.pelravan.config.sam.parser.ESFWriter;
import de.pelravan.config.sam.providers.AddressModelContentProvider;
import de.pelravan.config.sam.providers.AddressModelLabelProvider;
import de.pelravan.utils.eis.EIS;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class AddressFilesTest {

	/**
	 * A world title line comes first, then tab-separated address lines holding the main.middle
	 * group path, the address, the name and the EIS type text, plus a last column; 'Uncertain'
	 * reads back as EIS_UNDEF.
	 */
	private static final String ESF = "My House\n"
			+ "Lights.Kitchen.1/2/3\tKitchen light\tEIS 1 'Switching' (1 Bit)\tLow\n"
			+ "Lights.Kitchen.1/2/4\tKitchen dimmer\tUncertain\tLow\n"
			+ "Blinds.Floor.2/0/7\tBlind up\tEIS 1 'Switching' (1 Bit)\tLow\n";

	/**
	 * Each world header carries system ID, layout and name. The lines after it give the raw
	 * address number, EIS type, main group, middle group and name. The raw numbers read back as
	 * the addresses the test asserts; for example 4353 in the 2-layer world labels as 2/257.
	 */
	private static final String ESFP = "1\t2_LAYER\tGarage\n"
			+ "4353\tEIS 1 'Switching' (1 Bit)\tDoors\tMiddleGroup 1\tDoor open\n"
			+ "6146\tUncertain\tLight\tMiddleGroup 0\tGarage light\n"
			+ "2\t3_LAYER\tOffice\n"
			+ "2563\tEIS 1 'Switching' (1 Bit)\tDesk\tLamps\tDesk lamp\n";

	private final AddressModelLabelProvider labels = new AddressModelLabelProvider();

	private List<String> addresses(AddressModel model) {
		// Each address becomes 'sysID label EIS main.middle', so the label provider's layout is
		// part of what is compared.
		return Arrays.stream(model.getAddresses()).map(dp -> dp.getSysID() + " " + labels.getText(dp) + " " + dp.getEisType().name()
				+ " " + dp.getMainGroup().getName() + "." + dp.getMiddleGroup().getName()).sorted().collect(Collectors.toList());
	}

	private AddressModel read(String esfp) throws Exception {
		return new ESFPReader().parse(new ByteArrayInputStream(esfp.getBytes("UTF-8")), "test");
	}

	@Test
	void esfIsReadAndWrittenBackTheSame() throws Exception {
		// The world title comes from the first line and the system ID from the argument, here 5.
		AddressModel model = new ESFReader().parse(new ByteArrayInputStream(ESF.getBytes("ISO-8859-1")), 5, "house.esf");
		assertEquals(List.of("5 1/2/3 Kitchen light EIS_1 Lights.Kitchen", "5 1/2/4 Kitchen dimmer EIS_UNDEF Lights.Kitchen",
				"5 2/0/7 Blind up EIS_1 Blinds.Floor"), addresses(model));
		assertEquals("System ID 5: My House", labels.getText(model.get(5)));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ESFWriter().save(model.get(5), out);
		AddressModel again = new ESFReader().parse(new ByteArrayInputStream(out.toByteArray()), 5, "again");
		// The round trip is checked on the parsed addresses, not on the written bytes.
		assertEquals(addresses(model), addresses(again));
	}

	@Test
	void twoLayerEsfCarriesTheMiddleGroupInTheSecondNumber() throws Exception {
		// In a 2-layer file, 2/773 splits into middle 3 and index 5, since 773 = 3 * 256 + 5; this
		// reverses the label provider's (middle << 8) | index.
		AddressModel model = new ESFReader().parse(new ByteArrayInputStream("Garage\nDoors.Front.2/773\tDoor\tUncertain\tLow\n".getBytes()), 1, "g");
		AddressData door = model.getAddresses()[0];
		assertTrue(model.get(1).is2Layer());
		assertEquals(2, door.getMain());
		assertEquals(3, door.getMiddle());
		assertEquals(5, door.getIndex());
		assertEquals("2/773 Door", labels.getText(door));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ESFWriter().save(model.get(1), out);
		assertEquals("Garage\nDoors.Front.2/773\tDoor\tUncertain\tLow\n", out.toString("ISO-8859-1"));
	}

	@Test
	void esfpWithSeveralWorldsIsReadAndWrittenBackTheSame() throws Exception {
		AddressModel model = read(ESFP);
		assertEquals(List.of("1 2/257 Door open EIS_1 Doors.MiddleGroup 1", "1 3/2 Garage light EIS_UNDEF Light.MiddleGroup 0",
				"2 1/2/3 Desk lamp EIS_1 Desk.Lamps"), addresses(model));
		assertEquals("Office", model.get(2).getName());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ESFPWriter().save(model.values().toArray(new AddressWorld[0]), out);
		// Unlike the ESF test, ESF+ output must match the input byte for byte, world order
		// included.
		assertEquals(ESFP, out.toString("UTF-8"));
	}

	@Test
	void mergingAddsOrReplaces() throws Exception {
		String update = "2\t3_LAYER\tNew office\n2563\tUncertain\tTable\tLamps\tTable lamp\n2564\tUncertain\tDesk\tLamps\tFloor lamp\n";
		AddressModel added = read(ESFP);
		// With false, existing entries win: the world keeps its name and 1/2/3 stays as it was;
		// only the new 1/2/4 is added.
		new ESFPReader().parse(new ByteArrayInputStream(update.getBytes()), added, false);
		assertEquals("Office", added.get(2).getName());
		assertEquals(List.of("2 1/2/3 Desk lamp EIS_1 Desk.Lamps", "2 1/2/4 Floor lamp EIS_UNDEF Desk.Lamps"),
				addresses(added).subList(2, 4));

		AddressModel replaced = read(ESFP);
		// With true, the update wins: the world is renamed and 1/2/3 takes the new name and type,
		// while it stays under Desk.Lamps as asserted.
		new ESFPReader().parse(new ByteArrayInputStream(update.getBytes()), replaced, true);
		assertEquals("New office", replaced.get(2).getName());
		assertEquals(List.of("2 1/2/3 Table lamp EIS_UNDEF Desk.Lamps", "2 1/2/4 Floor lamp EIS_UNDEF Desk.Lamps"),
				addresses(replaced).subList(2, 4));
	}

	@Test
	void treeShowsGroupsByLayoutAndTheModelReportsChanges() throws Exception {
		AddressModel model = read(ESFP);
		List<String> events = new ArrayList<String>();
		model.addAddressModelListener(new AddressModelListener() {
			public void addressDataAdded(AddressData dp) { events.add("added " + dp.getName()); }
			public void addressDataRemoved(AddressData dp) { events.add("removed " + dp.getName()); }
			public void addressWorldAdded(AddressWorld world) { events.add("world " + world.getSysID()); }
			public void addressWorldRemoved(AddressWorld world) { events.add("world removed " + world.getSysID()); }
			public void completeRefresh() { events.add("refresh"); }
		});
		AddressModelContentProvider tree = new AddressModelContentProvider(true, false);
		AddressWorld garage = model.get(1);
		// With empty groups hidden, only the two main groups that hold addresses remain of the
		// world's children.
		assertEquals(2, tree.getChildren(garage).length, "only the groups that hold addresses");
		Object[] doors = tree.getChildren(garage.getChildren()[2]);
		assertEquals("Door open", ((AddressData) doors[0]).getName(), "2-layer: the addresses hang under the main group");
		assertSame(garage.getChildren()[2], tree.getParent(doors[0]));
		Object[] desk = tree.getChildren(model.get(2).getChildren()[1]);
		assertEquals("Lamps", labels.getText(desk[0]));
		// Showing empty groups lists every main group of the world, 32 here; with addresses
		// hidden, a 2-layer main group has no children.
		assertEquals(32, new AddressModelContentProvider(false, true).getChildren(garage).length);
		assertEquals(0, new AddressModelContentProvider(false, true).getChildren(garage.getChildren()[2]).length);

		AddressData dp = new AddressData(true, 9);
		dp.setName("Bell");
		// addAddressData fires an added event, put of a new world fires a world-added event and
		// removeAddressData fires a removed event, in call order.
		model.addAddressData(1, 2, 1, dp);
		model.put(7, new AddressWorld(7));
		model.removeAddressData(dp);
		assertEquals(List.of("added Bell", "world 7", "removed Bell"), events);
		// An unknown EIS key falls back to EIS_UNDEF.
		assertEquals(EIS.EIS_UNDEF, EIS.getEisForKey("EIS 99"));
	}
}
