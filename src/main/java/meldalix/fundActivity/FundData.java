/*
 * Parses an XML paging table from a byte array into string tables that callers then query by
 * attribute name. unpack runs one DOM parse. It fills the page and table name/value pairs from the
 * root and the first table element. It then turns the first rowtitle element and every row element
 * into strings of the form name|||value|||name|||value, which FundNode splits and stores. The
 * getters read those arrays back two items at a time, as name/value pairs. Any exception is
 * printed and ends the parse, so later sections keep their earlier contents.
 */
package meldalix.fundActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import util.ColorTools;
import util.StringTools;

public class FundData {
	/**
	 * Created once, so repeated unpack calls overwrite the page, table and title values but keep
	 * appending to its list of rows.
	 */
	public FundNode node;
	public String href;
	public String text;

	public FundData() {
		this.href = "";
		this.text = "";
		this.node = new FundNode();
	}

	/**
	 * Parse errors are printed, not thrown, so a caller cannot tell a failed unpack from one that
	 * found no rows.
	 */
	public void unpack(byte[] data) {
		parserXml(data);
	}

	/**
	 * Splits at the first colon only: "goto:a:b" gives type "goto" and content "a:b", while a
	 * string without a colon gives null rather than an array.
	 */
	public String[] getAction(String action) {
		int flag = action.indexOf(":");
		String[] temp = null;
		if (flag != -1) {
			temp = new String[2];
			String type = action.substring(0, flag);
			String content = action.substring(flag + 1);
			temp[0] = type;
			temp[1] = content;
		}
		return temp;
	}

	private void parserXml(byte[] data) {
		try {
			InputStream input = new ByteArrayInputStream(data);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setIgnoringComments(true);
			dbf.setIgnoringElementContentWhitespace(true);
			// Asks the parser not to load external general or parameter entities; a parser that
			// rejects these features throws, and the empty catch lets parsing continue with its
			// defaults.
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// parser does not support these features
			}
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(input);
			Element docEle = dom.getDocumentElement();
			// page
			NamedNodeMap attributes = docEle.getAttributes();
			int i;
			// Each page attribute name in column 0 gets its value in column 1; a missing attribute
			// makes getNamedItem return null, and the resulting exception stops every later
			// section.
			for (i = 0; i < this.node.page.length; i++) {
				this.node.page[i][1] = attributes.getNamedItem(this.node.page[i][0]).getNodeValue();
			}
			// table
			NodeList nl = docEle.getElementsByTagName(this.node.tagName[1]);
			if (nl != null && nl.getLength() > 0) {
				Element item = (Element) nl.item(0);
				attributes = item.getAttributes();
				attributes.item(0);
				for (i = 0; i < this.node.table.length; i++) {
					this.node.table[i][1] = attributes.getNamedItem(this.node.table[i][0]).getNodeValue();
				}
			}
			// rowtitle
			nl = docEle.getElementsByTagName(this.node.tagName[2]);
			if (nl != null && nl.getLength() > 0) {
				Vector<String> values = new Vector<String>();
				String content = "";
				Element item = (Element) nl.item(0);
				attributes = item.getAttributes();
				// The first entry describes the whole title row, e.g. "bgcolor|||v|||" with a
				// trailing separator; each later entry describes one column.
				content = content + this.node.bgColor + "|||";
				content = content + attributes.getNamedItem(this.node.bgColor).getNodeValue() + "|||";
				values.addElement(content);
				NodeList childNodes = item.getChildNodes();
				if (childNodes != null && childNodes.getLength() > 0) {
					// Every title column needs txtcolor and align attributes and at least one
					// child node, or the parse ends here; an entry looks like
					// "txtcolor|||c|||align|||a|||text|||Fund".
					String[] tempCol = new String[] { this.node.txtColor, this.node.align };
					for (int childIndex = 0; childIndex < childNodes.getLength(); childIndex++) {
						content = "";
						// Text children, such as indentation, are skipped; every other child is
						// cast to Element.
						if (!(childNodes.item(childIndex) instanceof Text)) {
							Element item1 = (Element) childNodes.item(childIndex);
							NamedNodeMap childAttributes = item1.getAttributes();
							for (int c = 0; c < tempCol.length; c++) {
								content = content + tempCol[c] + "|||";
								content = content + childAttributes.getNamedItem(tempCol[c]).getNodeValue() + "|||";
							}
							NodeList nl2 = item1.getChildNodes();
							// Only the column's first child node is read.
							content = content + this.node.text + "|||" + nl2.item(0).getNodeValue();
							values.addElement(content);
						}
					}
				}
				this.node.changeRowTitle(values);
			}
			// row
			nl = docEle.getElementsByTagName(this.node.tagName[3]);
			if (nl != null && nl.getLength() > 0) {
				String content;
				for (int rowIndex = 0; rowIndex < nl.getLength(); rowIndex++) {
					content = "";
					Vector<String> values = new Vector<String>();
					String temp;
					if (!(nl.item(rowIndex) instanceof Text)) {
						Element item = (Element) nl.item(rowIndex);
						NamedNodeMap itemAttributes = item.getAttributes();
						// Unlike title columns, a row may omit bgcolor or action; a missing value
						// is stored as an empty string, giving e.g.
						// "bgcolor||||||action|||open:42|||".
						String[] tempCol = new String[] { this.node.bgColor, this.node.action };
						for (int colIndex = 0; colIndex < tempCol.length; colIndex++) {
							content = content + tempCol[colIndex] + "|||";
							temp = "";
							Node attr = itemAttributes.getNamedItem(tempCol[colIndex]);
							if (attr != null)
								temp = attr.getNodeValue();
							content = content + temp + "|||";
						}
						values.addElement(content);
						NodeList childNodes = item.getChildNodes();
						if (childNodes != null && childNodes.getLength() > 0) {
							for (int childIndex = 0; childIndex < childNodes.getLength(); childIndex++) {
								content = "";
								if (!(childNodes.item(childIndex) instanceof Text)) {
									Element item1 = (Element) childNodes.item(childIndex);
									NamedNodeMap attr1 = item1.getAttributes();
									// Row cells carry only txtcolor and text, and txtcolor is
									// required.
									content = content + this.node.txtColor + "|||";
									content = content + attr1.getNamedItem(this.node.txtColor).getNodeValue() + "|||";
									NodeList nl2 = item1.getChildNodes();
									content = content + this.node.text + "|||";
									content = content + nl2.item(0).getNodeValue();
									values.addElement(content);
								}
							}
						}
						this.node.changeRows(values);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An inner class, so each instance belongs to a FundData; it holds fixed tables with attribute
	 * names in column 0 and parsed values in column 1, plus title and row tables rebuilt from the
	 * ||| strings.
	 */
	public class FundNode {
		/**
		 * Indexes 1 to 3 name the table, title and row elements the parser searches; page values
		 * come from the root element, whatever its name.
		 */
		final String[] tagName = { "page", "table", "rowtitle", "row", "col" };

		public final String pageCount = "pagecount";
		public final String pageSize = "size";
		public final String curIndex = "curindex";
		public final String refresh = "refresh";
		public final String prevPage = "prevpage";
		public final String nextPage = "nextpage";

		public final String bgColor = "bgcolor";
		public final String selColor = "selcolor";
		public final String txtColor = "txtcolor";
		public final String align = "align";
		public final String action = "action";
		public final String text = "text";

		public final String border = "border";
		public final String bordercolor = "bordercolor";

		String[][] page;

		String[][] table;

		String[][] rowtitle;

		String[][] row;

		/**
		 * Set to the entry count of the most recent title or row vector, counting its leading
		 * whole-row entry.
		 */
		int colCount;

		/**
		 * One String[][] per parsed row element; entry 0 holds the row's own pairs and entries 1
		 * onward hold its cells.
		 */
		Vector<String[][]> rows;

		/**
		 * Values stay null until a parse fills them, so before unpack getPage and getTable return
		 * null, not "", for a known name.
		 */
		public FundNode() {
			this.rows = new Vector<String[][]>();
			this.page = new String[6][2];
			this.page[0][0] = this.pageCount;
			this.page[1][0] = this.pageSize;
			this.page[2][0] = this.curIndex;
			this.page[3][0] = this.refresh;
			this.page[4][0] = this.prevPage;
			this.page[5][0] = this.nextPage;

			this.table = new String[4][2];
			this.table[0][0] = this.bgColor;
			this.table[1][0] = this.selColor;
			this.table[2][0] = this.border;
			this.table[3][0] = this.bordercolor;

			this.rowtitle = new String[1][2];
			this.rowtitle[0][0] = this.bgColor;
		}

		/**
		 * Each title entry is passed to StringTools.split with the same separator, and the result
		 * replaces that slot's preallocated array, so entries may differ in length.
		 */
		private void changeRowTitle(Vector<String> vector) {
			if (vector.size() != 0) {
				this.colCount = vector.size();
				int temp = StringTools.getCount(vector.elementAt(0).toString(), "|||");
				int temp1 = StringTools.getCount(vector.elementAt(1).toString(), "|||");
				int max = temp > temp1 ? temp : temp1;
				this.rowtitle = new String[this.colCount][max];
				for (int r = 0; r < this.rowtitle.length; r++) {
					this.rowtitle[r] = StringTools.split(vector.elementAt(r).toString(), "|||");
				}
			}
		}

		/**
		 * Rebuilds a row the same way changeRowTitle rebuilds the title, then stores it in row and
		 * appends it to rows.
		 */
		private void changeRows(Vector<String> vector) {
			if (vector.size() != 0) {
				this.colCount = vector.size();
				int size;
				int temp = StringTools.getCount(vector.elementAt(0).toString(), "|||");
				int temp1 = StringTools.getCount(vector.elementAt(1).toString(), "|||");
				if (temp > temp1) {
					size = temp;
				} else {
					size = temp1;
				}
				this.row = new String[this.colCount][size];
				for (int i = 0; i < this.row.length; i++) {
					this.row[i] = StringTools.split(vector.elementAt(i).toString(), "|||");
				}

				// row is shared state: getRow, getRowCols and getRowColsColor overwrite it with
				// the row they look up.
				this.rows.addElement(this.row);
			}
		}

		/**
		 * Returns "" for a name that is not one of the six page attributes.
		 */
		public String getPage(String attriName) {
			if (this.page != null) {
				for (int i = 0; i < this.page.length; i++) {
					if (attriName.equals(this.page[i][0]))
						return this.page[i][1];
				}
				return "";
			} else {
				return "";
			}
		}

		public String getTable(String attriName) {
			if (this.table != null) {
				for (int i = 0; i < this.table.length; i++) {
					if (attriName.equals(this.table[i][0]))
						return this.table[i][1];
				}
				return "";
			} else {
				return "";
			}
		}

		/**
		 * Reads only the title row's own pairs in entry 0, stepping over them as name then value.
		 */
		public String getRowTitle(String attriName) {
			if (this.rowtitle != null) {
				for (int i = 0; i < this.rowtitle[0].length; i += 2) {
					if (attriName.equals(this.rowtitle[0][i])) {
						return this.rowtitle[0][(i + 1)];
					}
				}
				return "";
			} else {
				return "";
			}
		}

		/**
		 * Returns one value per title column for the given name, e.g. "align" gives each column's
		 * alignment; a column without it stays null.
		 */
		public String[] getHeadRowCols(String attriName) {
			String[] content = new String[this.rowtitle.length - 1];
			for (int i = 1; i < this.rowtitle.length; i++) {
				for (int j = 0; j < this.rowtitle[i].length; j += 2) {
					if (this.rowtitle[i][j].equals(attriName)) {
						content[(i - 1)] = this.rowtitle[i][(j + 1)];
						break;
					}
				}
			}
			// The whole result becomes null when the first column lacks the name, even if later
			// columns have it.
			if (content[0] == null) {
				content = null;
			}
			return content;
		}

		/**
		 * Found values are converted by ColorTools; a column without the name keeps 0.
		 */
		public int[] getHeadRowColsColor(String attriName) {
			int[] content = new int[this.rowtitle.length - 1];
			for (int i = 1; i < this.rowtitle.length; i++) {
				for (int j = 0; j < this.rowtitle[i].length; j += 2) {
					if (this.rowtitle[i][j].equals(attriName)) {
						content[(i - 1)] = ColorTools.ColorTools_HexToColor(this.rowtitle[i][(j + 1)]);
						break;
					}
				}
			}
			return content;
		}

		/**
		 * index picks a row in parse order; elementAt throws when it is out of range.
		 */
		public String getRow(int index, String attriName) {
			if (this.rowtitle != null) {
				this.row = this.rows.elementAt(index);
				for (int i = 0; i < this.row[0].length; i += 2) {
					if (attriName.equals(this.row[0][i])) {
						return this.row[0][(i + 1)];
					}
				}
				return "";
			} else {
				return "";
			}
		}

		/**
		 * Does the same column lookup as getHeadRowCols, but on the stored row at index.
		 */
		public String[] getRowCols(int index, String attriName) {
			if ((this.rows.size() != 0) || (index > this.rows.size())) {
				this.row = this.rows.elementAt(index);
				String[] content = new String[this.row.length - 1];
				for (int i = 1; i < this.row.length; i++) {
					for (int j = 0; j < this.row[i].length; j += 2) {
						if (this.row[i][j].equals(attriName)) {
							content[(i - 1)] = this.row[i][(j + 1)];
							break;
						}
					}
				}
				if (content[0] == null) {
					content = null;
				}
				return content;
			} else {
				return null;
			}
		}

		/**
		 * An absent name leaves 0 in that cell's slot.
		 */
		public int[] getRowColsColor(int index, String attriName) {
			int[] content;
			if ((this.rows.size() == 0) && (index <= this.rows.size())) {
				content = null;
			} else {
				this.row = this.rows.elementAt(index);
				content = new int[this.row.length - 1];
				for (int i = 1; i < this.row.length; i++) {
					for (int j = 0; j < this.row[i].length; j += 2) {
						if (this.row[i][j].equals(attriName)) {
							content[(i - 1)] = ColorTools.ColorTools_HexToColor(this.row[i][(j + 1)]);
							break;
						}
					}
				}
			}
			return content;
		}
	}
}
