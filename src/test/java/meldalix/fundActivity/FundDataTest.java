/*
 * Feeds FundData.unpack one small UTF-8 page of fund-table XML and checks how its node gives back
 * each part. Page and table attributes come back as strings, with &amp; unescaped. Title columns
 * give their texts and aligns, colours come back as ARGB ints, and each row gives its columns and
 * its action.
 */
package meldalix.fundActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The fund tables' XML as FundData reads it: paging, colours, the title row and the rows. */
public class FundDataTest {
	/**
	 * There are two rows, the first with an action and the second without one; the border colour
	 * has eight hex digits, including its alpha, while all the other colours have six.
	 */
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<page pagecount=\"2\" size=\"2\" curindex=\"0\" refresh=\"30\" prevpage=\"\""
			+ " nextpage=\"http://h/fund?ctype=navlist&amp;pageno=1\">"
			+ "<table bgcolor=\"000000\" selcolor=\"3C3C3C\" border=\"1\" bordercolor=\"80686868\"/>"
			+ "<rowtitle bgcolor=\"1E1E1E\"><col txtcolor=\"E2E2E2\" align=\"center\">代码</col>"
			+ "<col txtcolor=\"E2E2E2\" align=\"left\">名称</col></rowtitle>"
			+ "<row bgcolor=\"000000\" action=\"page:http://h/table?reskey=detail&amp;code=1\">"
			+ "<col txtcolor=\"00FFFF\">000001</col><col txtcolor=\"FF0000\">华夏成长</col></row>"
			+ "<row bgcolor=\"000000\"><col txtcolor=\"00FFFF\">110011</col><col txtcolor=\"00FF00\">4</col></row>"
			+ "</page>";

	@Test
	public void readsPagingColoursTitleAndRows() {
		FundData d = new FundData();
		d.unpack(XML.getBytes(StandardCharsets.UTF_8));
		FundData.FundNode n = d.node;
		assertEquals("2", n.getPage("pagecount"));
		assertEquals("", n.getPage("prevpage"));
		assertEquals("http://h/fund?ctype=navlist&pageno=1", n.getPage("nextpage"));
		assertEquals("30", n.getPage("refresh"));
		assertEquals("1E1E1E", n.getRowTitle("bgcolor"));
		assertArrayEquals(new String[] { "代码", "名称" }, n.getHeadRowCols("text"));
		assertArrayEquals(new String[] { "center", "left" }, n.getHeadRowCols("align"));
		// A six-digit colour comes back with full alpha, so E2E2E2 becomes 0xFFE2E2E2.
		assertArrayEquals(new int[] { 0xFFE2E2E2, 0xFFE2E2E2 }, n.getHeadRowColsColor("txtcolor"));
		// An eight-digit value keeps the alpha it gives: 80686868 stays 0x80686868.
		assertEquals(0x80686868, util.ColorTools.ColorTools_HexToColor(n.getTable("bordercolor")));

		assertEquals(2, n.rows.size());
		assertArrayEquals(new String[] { "110011", "4" }, n.getRowCols(1, "text"));
		assertArrayEquals(new int[] { 0xFF00FFFF, 0xFFFF0000 }, n.getRowColsColor(0, "txtcolor"));
		// A row without an action gives an empty string, not null.
		assertEquals("", n.getRow(1, "action"));
		assertArrayEquals(new String[] { "page", "http://h/table?reskey=detail&code=1" }, d.getAction(n.getRow(0, "action")));
	}
}
