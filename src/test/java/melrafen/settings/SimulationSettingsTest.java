/*
 * Tests reading and writing the XML simulation settings. It covers a round trip of the shipped
 * file, strict reading against repairing reading, element names compared by content, and the
 * import of a flat peer list. Reading takes a path and a flag: false refuses faulty input with
 * null, true replaces faulty values with defaults.
 */
package melrafen.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;

import org.jdom.Element;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SimulationSettingsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * FileWriter uses the platform charset, which is harmless here because all test texts are
     * ASCII.
     */
    private File write(String name, String text) throws Exception {
        File f = tmp.newFile(name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    /**
     * Checks the known values of the shipped simsettings.xml. The round-trip test runs it on the
     * original and on the written copy, so writing must keep every one of these values.
     */
    private static void assertShippedSettings(SimulationSettings s) {
        assertEquals(1, s.getContainerCount());
        assertEquals(2, s.getAgentCount());
        assertEquals("127.0.0.1", s.getSCA().getHost());
        assertEquals(1099, s.getSCA().getPort());
        assertEquals(1000, s.getRuntimeSettings().getMaximumMessagesPerAgent());
        assertEquals("Agent-2", s.getAgentNameForSubnet(2));
        ClassANetworkSettings a = s.getAgentByName("Agent-1").getClassANetwork();
        assertEquals(1, a.getDelay());
        ClassCNetworkSettings c = a.getClassBNetworkBySubnetID(1).getClassCNetworkSettingsBySubnetID(2);
        assertEquals(1, c.getDelay());
        PeerSettings p = c.getPeerByHostID(1);
        assertEquals("peer-3", p.getPeerID());
        assertEquals("melrafen.core.Peer", p.getRuntimeClass());
        assertEquals("1.1.1.2", p.getProperties().getProperty("Neighbours"));
    }

    @Test
    public void readsWritesAndReadsBackTheShippedSettings() throws Exception {
        SimulationSettings s = SimulationSettings.readFromFile("simsettings.xml", false);
        assertShippedSettings(s);
        File copy = new File(tmp.getRoot(), "copy.xml");
        assertEquals(true, s.writeToFile(copy.getPath()));
        assertShippedSettings(SimulationSettings.readFromFile(copy.getPath(), false));
    }

    @Test
    public void strictReadRefusesWhatConfigModeRepairs() throws Exception {
        // The faults are a subnet ID of 300, delays that are not numbers, a missing port, two
        // peers with host ID 7 and a message size of 1.
        File f = write("bad.xml", "<SimSettings version=\"1.0\"><RuntimeSettings><MessageSize>1</MessageSize>"
                + "<MaximumMessagesPerAgent>5</MaximumMessagesPerAgent></RuntimeSettings>"
                + "<SimulationControlAgent><Name>SCA</Name></SimulationControlAgent>"
                + "<Container><Name>C</Name><SimulationAgent><Name>A</Name><ClassANetwork>"
                + "<SubnetID>300</SubnetID><Delay>x</Delay><ClassBNetwork><SubnetID>4</SubnetID><Delay>x</Delay>"
                + "<ClassCNetwork><SubnetID>5</SubnetID><Delay>x</Delay>"
                + "<Peer><HostID>7</HostID><PeerID>p</PeerID><RuntimeClass>melrafen.core.Peer</RuntimeClass><Properties/></Peer>"
                + "<Peer><HostID>7</HostID><PeerID>q</PeerID><RuntimeClass>melrafen.core.Peer</RuntimeClass><Properties/></Peer>"
                + "</ClassCNetwork></ClassBNetwork></ClassANetwork></SimulationAgent></Container></SimSettings>");
        // Strict reading refuses this file as a whole.
        assertNull(SimulationSettings.readFromFile(f.getPath(), false));
        SimulationSettings s = SimulationSettings.readFromFile(f.getPath(), true);
        // The repairing read replaces a message size of 1 with 64 and the missing port with 1099.
        // It turns the subnet ID of 300 into 255.
        assertEquals(64, s.getRuntimeSettings().getMessageSize());
        assertEquals(1099, s.getSCA().getPort());
        ClassANetworkSettings a = s.getAgentAt(0).getClassANetwork();
        assertEquals(255, a.getSubnetID());
        // a delay that is no number takes the default
        assertEquals(1, a.getDelay());
        assertEquals(1, a.getClassBNetworkBySubnetID(4).getDelay());
        ClassCNetworkSettings c = a.getClassBNetworkBySubnetID(4).getClassCNetworkSettingsBySubnetID(5);
        assertEquals(1, c.getDelay());
        // Both peers with host ID 7 are kept, and a lookup by that ID returns the first, "p".
        assertEquals(2, c.getPeerCount());
        assertEquals("p", c.getPeerByHostID(7).getPeerID());
    }

    @Test
    public void readsElementsWhoseNamesAreEqualButOtherStrings() throws Exception {
        Element root = new SAXBuilder().build(new File("simsettings.xml")).getRootElement();
        for (Iterator i = root.getDescendants(new ElementFilter()); i.hasNext();) {
            Element e = (Element) i.next();
            // Every element gets a name that is an equal but separate String object. The reads
            // below only pass if element names are compared by content, not by identity.
            e.setName(new String(e.getName()));
        }
        assertEquals(1099, SimulationControlAgentSettings.readFromElement(root.getChild("SimulationControlAgent"), false).getPort());
        SimulationAgentSettings a = SimulationAgentSettings.readFromElement(root.getChild("Container").getChild("SimulationAgent"), false);
        assertEquals(2, a.getClassANetwork().getClassBNetworkSettingsAt(0).getClassCNetworkCount());
    }

    @Test
    public void importsAFlatSimulation() throws Exception {
        // Each line holds a peer id, an address, a runtime class, an agent name and properties in
        // braces, and the blank line is skipped. Neighbours are named by peer id in square
        // brackets, separated by commas.
        File spl = write("peers.spl", "b, , melrafen.core.Peer, West, {Neighbours=[c]}\n\n"
                + "a, , melrafen.core.Peer, East, {Neighbours=[b],[c];Online=false}\n"
                + "c, , melrafen.core.Peer, East, {}\n");
        SimulationSettings s = SettingsImporter.importFlatSimulation(spl.getPath());
        assertEquals(2, s.getContainerCount());
        assertEquals("Container-1", s.getContainerAt(0).getName());
        // The agents become subnets 1 (East) and 2 (West), each in its own container named from
        // Container-1.
        assertEquals("East", s.getAgentNameForSubnet(1));
        assertEquals("West", s.getAgentNameForSubnet(2));
        ClassCNetworkSettings east = s.getAgentByName("East").getClassANetwork().getClassBNetworkSettingsAt(0).getClassCNetworkSettingsAt(0);
        assertEquals("a", east.getPeerByHostID(1).getPeerID());
        assertEquals("2.1.1.1,1.1.1.2", east.getPeerByHostID(1).getProperties().getProperty("Neighbours"));
        assertEquals("false", east.getPeerByHostID(1).getProperties().getProperty("Online"));
        assertEquals("c", east.getPeerByHostID(2).getPeerID());
        PeerSettings b = s.getAgentByName("West").getClassANetwork().getClassBNetworkSettingsAt(0).getClassCNetworkSettingsAt(0).getPeerAt(0);
        assertEquals("1.1.1.2", b.getProperties().getProperty("Neighbours"));

        File mixed = write("mixed.spl", "a, 1.1.1.1, melrafen.core.Peer, East, {}\nb, , melrafen.core.Peer, East, {}\n");
        // Mixing given and empty addresses in one file makes the import return null.
        assertNull(SettingsImporter.importFlatSimulation(mixed.getPath()));
    }
}
