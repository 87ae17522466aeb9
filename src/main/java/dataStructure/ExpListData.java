/*
 * Decodes bytes as UTF-8 and stores the table StringTools.split builds using "|||\n" and "|||".
 */
package dataStructure;

import util.StringTools;

public class ExpListData {
    public String[][] eData;

    public void unpack(byte[] data) {
        try {
            String[][] stringTemp = StringTools.split(new String(data, "UTF-8"),
                    "|||\n", "|||");
            // Assigned only after the split returns, so any exception leaves eData unchanged, or
            // null if it was never set.
            eData = stringTemp;
        } catch (Exception e) {
        }
    }
}
