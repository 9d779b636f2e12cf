/*
 * Plain JUnit, with no Android runtime: pairs written as a magic-code acknowledgement read back in
 * order once the root is renamed, batches wrap their items unchanged, and every parser gives an
 * empty result for an empty string or a message of another kind.
 */
package com.galrifen.t3i.operate.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The XML rules the online service and the push messages rest on. */
public class XMLWriterTest {

    /**
     * Odd arguments are names and even ones values; a lone trailing name is dropped by the integer
     * division, so five strings give two pairs.
     */
    private static List<NameValuePair> pairs(String... nameValues) {
        NameValuePair[] pairs = new NameValuePair[nameValues.length / 2];
        for (int i = 0; i < pairs.length; i++)
            pairs[i] = new BasicNameValuePair(nameValues[2 * i], nameValues[2 * i + 1]);
        return Arrays.asList(pairs);
    }

    @Test
    public void writtenPairsReadBackInOrderWithTheirExactText() {
        String scanData = XMLWriter.writeScanDataXml(pairs("X", "0.0", "PriY", "5.0", "SecY", "0.0"));
        // Covers a repeated name, XML special characters, non-ASCII letters, the euro sign and
        // CRLF in one value, a whole XML document as a value, and a null value.
        List<NameValuePair> written = pairs("msgid", "18", "serialnumber", "T3I1234", "serialnumber", "T3I5678",
                "description", "Tom & Jerry <Ltd> \u00e9t\u00e9 \u20ac 1\r\n2", "data", scanData, "code", null);
        String message = XMLWriter.writeMagicCode(written);
        assertEquals("MagicCodeAck", XMLWriter.getMessageType(message));
        // Every character of the message lies in 0x00 to 0x7E even though the description holds é
        // and €.
        assertTrue("ASCII only", message.matches("[\\x00-\\x7e]*"));

        // the same children under a push message's root
        List<NameValuePair> read = XMLWriter.getMagicCodeXMLData(message.replace("MagicCodeAck", "magiccode"));
        assertEquals(written.size(), read.size());
        for (int i = 0; i < read.size(); i++) {
            assertEquals(written.get(i).getName(), read.get(i).getName());
            // Index 5 is the code pair written with null; it reads back as an empty string, and
            // every other value comes back exactly, CRLF and special characters included.
            assertEquals(i == 5 ? "" : written.get(i).getValue(), read.get(i).getValue());
        }
        // The nested scan data comes back as text that is itself a ScanData message.
        assertEquals("ScanData", XMLWriter.getMessageType(read.get(4).getValue()));
    }

    @Test
    public void batchesHoldTheirItemsAndRepliesGiveTheirUuids() {
        String address = XMLWriter.writeAddressXml(pairs("UUID", "a1", "address", "1 High St"));
        String batch = XMLWriter.AddAddressesXML(Arrays.asList(address, address));
        // The batch is the items joined inside the root, with nothing added between them.
        assertEquals("<AddAddresses>" + address + address + "</AddAddresses>", batch);
        assertEquals("AddAddresses", XMLWriter.getMessageType(batch));
        // UUIDs come back in document order.
        assertEquals(Arrays.asList("a1", "b2"), XMLWriter.getUUIDsfromXML("<UUIDs><UUID>a1</UUID><UUID>b2</UUID></UUIDs>"));
        assertEquals(pairs("Result", "Error", "ErrorMessage", "no serial"), XMLWriter.getRegistrationResult(
                "<RegisterDeviceResult><Result>Error</Result><ErrorMessage>no serial</ErrorMessage></RegisterDeviceResult>"));
    }

    @Test
    public void parsersGiveNothingForAnEmptyReplyOrAForeignMessage() {
        // A resend message and a UUID list are each fed to the parsers for other kinds and must
        // give nothing.
        String resend = "<resend><msgid>17</msgid><serialnumber>T3I1234</serialnumber></resend>";
        String uuids = "<UUIDs><UUID>a1</UUID></UUIDs>";
        assertEquals("", XMLWriter.getMessageType(""));
        assertTrue(XMLWriter.getRegistrationResult("").isEmpty());
        assertTrue(XMLWriter.getUUIDsfromXML("").isEmpty());
        assertTrue(XMLWriter.getResendXMLData("").isEmpty());
        assertTrue(XMLWriter.getMagicCodeXMLData("").isEmpty());
        assertTrue(XMLWriter.getRegistrationResult(uuids).isEmpty());
        assertTrue(XMLWriter.getUUIDsfromXML(resend).isEmpty());
        assertTrue(XMLWriter.getMagicCodeXMLData(resend).isEmpty());
        assertTrue(XMLWriter.getResendXMLData(uuids).isEmpty());
    }
}
