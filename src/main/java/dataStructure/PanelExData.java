/*
 * Holds one titled display item: its text, a color value and an optional unit, which the
 * three-argument constructor leaves null.
 */
package dataStructure;

/**
 * 信息集合
 */
public class PanelExData {
	public String m_sTitle;
	public String m_sContents;
	public int m_nColor;
	public String m_sUnit;

	public PanelExData(String st, String sc, int color) {
		m_sTitle = st;
		m_sContents = sc;
		m_nColor = color;
	}

	public PanelExData(String st, String sc, int color, String sUnit) {
		m_sTitle = st;
		m_sContents = sc;
		m_nColor = color;
		m_sUnit = sUnit;
	}
}
