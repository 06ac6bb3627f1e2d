/*
 * Checks whether network settings held in the data pool form a usable static setup, and fills in
 * derived values. The constructor turns each configured child element into a data item, using the
 * pool path in its text. checkGroup then checks formats and adds result messages. If those format
 * checks pass, it writes the derived broadcast and network values back and tests whether the
 * gateway is reachable. The whole check is skipped while the DHCP item holds its configured true
 * value.
 */
package de.pelravan.config.group;

import de.pelravan.config.ConfigController;
import de.pelravan.config.data.interfaces.DefaultDataItem;
import de.pelravan.manager.ui.messages.ResultMessage;
import de.pelravan.net.utils.NetworkUtils;

import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.Node;

public class NetworkGroup implements IValidationGroup {
    private static final Logger logger = Logger.getLogger(NetworkGroup.class);
    public static final String CLASS_VERSION = "1.0.0";
    /**
     * The valueTrue text of the editor bound to the dhcp path; checkGroup compares the dhcp item's
     * value with it.
     */
    private String dhcpActivated;
    private DefaultDataItem dhcp;
    private DefaultDataItem address;
    private DefaultDataItem netmask;
    private DefaultDataItem network;
    private DefaultDataItem broadcast;
    private DefaultDataItem gateway;
    private DefaultDataItem dns;

    public NetworkGroup(final ConfigController controller, final Element groupElement) {
        Element element;
        if ((element = groupElement.element("dhcp")) != null) {
            final String dhcpPath = element.getText();
            // Looks anywhere under the controller root for an editor whose path child equals the
            // dhcp path. If there is no such editor or it has no valueTrue, dhcp stays null and
            // the check is never skipped.
            final Node dhcpEditor = controller.getRootElement().selectSingleNode("//editor[path='" + dhcpPath + "']");
            if (dhcpEditor != null) {
                dhcpActivated = ((Element) dhcpEditor).elementText("valueTrue");
                if (dhcpActivated != null)
                    dhcp = controller.getDataPool().getDataItem(element.getText());
            }
        }
        // These lookups are optional, but checkGroup reads address and netmask without a null
        // test, so the group element needs both.
        if ((element = groupElement.element("address")) != null)
            address = controller.getDataPool().getDataItem(element.getText());
        if ((element = groupElement.element("netmask")) != null)
            netmask = controller.getDataPool().getDataItem(element.getText());
        if ((element = groupElement.element("network")) != null)
            network = controller.getDataPool().getDataItem(element.getText());
        if ((element = groupElement.element("broadcast")) != null)
            broadcast = controller.getDataPool().getDataItem(element.getText());
        if ((element = groupElement.element("gateway")) != null)
            gateway = controller.getDataPool().getDataItem(element.getText());
        if ((element = groupElement.element("dns")) != null)
            dns = controller.getDataPool().getDataItem(element.getText());
    }

    @Override
    public void checkGroup(final List<ResultMessage> messageList) {
        logger.info("checking group");
        if (dhcp != null && dhcp.getValue().equals(dhcpActivated)) {
            logger.info("DHCP activated. Skipping checkGroup for network!");
            return;
        }

        boolean isOK = true;
        // check address
        logger.info("checkGroup: address");
        // An invalid address adds no message and only blocks the derived values below; a malformed
        // gateway or dns does the same.
        if (!NetworkUtils.isValidDotDecimal(address.getValue()))
            isOK = false;
        // check netmask
        logger.info("checkGroup: netmask");
        if (!NetworkUtils.isValidDotDecimal(netmask.getValue()) || !NetworkUtils.isValidNetmask(netmask.getValue())) {
            messageList.add(new ResultMessage(4, "Invalid format for netmask"));
            isOK = false;
        }
        // check gateway
        logger.info("checkGroup: gateway");
        if (gateway != null) {
            // An empty gateway gives only a level 1 message and leaves isOK true.
            if (gateway.getValue().length() == 0)
                messageList.add(new ResultMessage(1, "Empty gateway"));
            else if (!NetworkUtils.isValidDotDecimal(gateway.getValue()))
                isOK = false;
        }
        // check dns
        logger.info("checkGroup: dns");
        if (dns != null) {
            if (dns.getValue().length() == 0)
                messageList.add(new ResultMessage(1, "Empty DNS server"));
            else if (!NetworkUtils.isValidDotDecimal(dns.getValue()))
                isOK = false;
        }
        // check gateway against address and netmask
        if (isOK) {
            final byte[] ip = NetworkUtils.dotDecimalToByte(address.getValue());
            final byte[] nm = NetworkUtils.dotDecimalToByte(netmask.getValue());
            // gw is null only when no gateway element was configured; then the method returns
            // right after broadcast and network are set.
            final byte[] gw = gateway == null ? null : NetworkUtils.dotDecimalToByte(gateway.getValue());
            final byte[] bc = NetworkUtils.getBroadcast(ip, nm);
            final byte[] nw = NetworkUtils.getNetwork(ip, nm);
            // Broadcast and network are computed rather than entered, so they are overwritten
            // whenever they are configured.
            if (broadcast != null)
                broadcast.setValue(NetworkUtils.byteToDotDecimal(bc), true);
            if (network != null)
                network.setValue(NetworkUtils.byteToDotDecimal(nw), true);

            if (gw == null)
                return;
            if (!NetworkUtils.isValidGateway(nw, nm, gw)) {
                messageList.add(new ResultMessage(4, "Gateway not reachable from this IP address and netmask"));
                isOK = false;
            }
        }
    }
}
