/*
 * Gathers the app's colors as int constants, each with 0xff in its top byte, the opaque alpha when
 * read as an Android ARGB color. Many names share one value, yet each is a separate constant.
 * Changing one name therefore leaves the others that look alike as they were.
 */
package app;

public class ColorExtension {
	/**
	 * One below RWHITE (0xfffffffe against 0xffffffff). tableQuoteString, tableQuoteStringOnFocus
	 * and menuFgOnFocus share this value, so a comparison with RWHITE will not match them.
	 */
	public static final int WHITE = 0xfffffffe;
	
	public static final int RWHITE = 0xffffffff;
	
	public static final int YELLOW = 0xffffff00;
	
	/**
	 * Same value as YELLOW.
	 */
	public static final int DEEP_YELLOW = 0xffffff00;
	
	public static final int BLUE = 0xff0000ff;
	
	public static final int LIGHTBLUE1 = 0xff0099FF;
	
	
	public static final int LIGHTBLUE = 0xff008BF8;
	
	public static final int BG_BLUE = 0xff117AAA;
	
	public static final int BG_CYT = 0xffE7F3FF;
	
	public static final int DEEPBLUE = 0xff20588B;
	
	
	
	/**
	 * Same value as LIGHTBLUE1.
	 */
	public static final int PPZFG = 0xFF0099FF;
	
	public static final int LIGHTGRAY = 0xffc0c0c0;
	
	public static final int ORANGE = 0xFFFF9618;
	
	public static final int LISTGARY = 0xFFbcbcbc;
	
	public static final int GREENBLUE = 0xFF00ffff;
	
	public static final int BLACK = 0xFF000000;
	public static final int GREEN = 0xFF339900;
	
	public static final int RED = 0xFFFF0000;
	/**
	 * GT_RED and GT_GREEN hold the same values as RED and GREEN.
	 */
	public static final int GT_RED = 0xFFFF0000;
	public static final int GT_GREEN = 0xFF339900;

	
	public static final int GREEN1 = 0xFF00E600;
	
	public static final int PURPLE = 0xFF8000FF;
	
	public static final int ENTER_BLUE= 0xff7BCEEF;
	public static final int MYSTOCK_BLUE= 0xff0CD4F8;
	public static final int COMBOX_BLUE= 0xff006BEF;
	public static final int FOCUS_BLUE= 0xff7BCEFF;
	
	public static final int LIGHTGREEN =0xFFA9F8A3;
	
	public static final int BROWN = 0xFF804000;
	public static final int PINK = 0xFFF5574B;
	public static final int GREEN2 =0xFF008000;
	
			/**
			 * menuBgOffFocus equals LIGHTGRAY, and menuFgOnFocus equals WHITE.
			 */
			public static final int menuBgOffFocus =0xffc0c0c0;
			public static final int menuFgOffFocus =0xff000000;
			public static final int menuBgOnFocus =0xff666666;
			public static final int menuFgOnFocus =0xfffffffe;
			
			/**
			 * b_rect, MSGRECT, TABLEBG and waitPageBG share one value. So do b_rectBG, popMenuBG
			 * and guiItemBG, and also b_offFouse and PHONEGRAY.
			 */
			public static final int b_rect=0xFFA59AA5;
			public static final int b_rectBG =0xffD6DBE7;
			public static final int b_offFouse=0xff797979;
			public static final int b_onFouse =0xffA50000;
			public static final int b_unable =0xffdddddd;
			
			public static final int PHONEGRAY =0xff797979;
	
			public static final int TRADE_LIST_FOCUSE=0xffF9DDA6;
			public static final int TRADE_LIST_CLIP=0xffC2C2C2;
			
			public static final int TRADE_LIST_TITLE=0xffE4E4E4;
			/**
			 * Same value as AppInfo.TEXT_GRAY_COLOR.
			 */
			public static final int TRADE_LIST_TITLE_WORD=0xff999898;
			public static final int frameColor 	 = 0xff004674;
			public static final int lineColor	 = 0xff3d3d3d;
			public static final int tickerFC	 = 0xffa1a1a1;
			public static final int tickerBG	 = 0xff393c39;
			
			public static final int popMenuBG	 = 0xffd6dbe7;
			
			public static final int msgBG	 	 = 0xff318ede;
			public static final int msgBGLineColor	 = 0xff4e4e4e;
			public static final int MSGRECT	 = 0xffa59aa5;
			
			
			public static final int boxBg	  	 = 0xffa50000;
			public static final int boxFg	 	 = 0xffffffff;
			public static final int boxCBg 	   	 = 0xff000000;
			
			public static final int listClip	 = 0xff999999;
			public static final int listOnFocus	 = 0xffa1a1a1;
			
			public static final int tableQuoteBG	  = 0xff000000;
			public static final int tableQuoteString  = 0xfffffffe;
			public static final int tableQuoteOnFocus = 0xff666666;
			public static final int tableQuoteStringOnFocus = 0xfffffffe;
			public static final int tableQuoteRect	  = 0xff000000;
			public static final int tableFG	  = 0xff003366;
			
			public static final int TABLEONFUCSE = 0xff000000;
			public static final int TABLERECT = 0xff000000;
			public static final int TABLEBG = 0xffa59aa5;
			public static final int TABLESTRING = 0xffffffff;
			
			public static final int listCtrlBG	  = 0xff000000;
			public static final int listCtrlFS	  = 0xffffffff;
			public static final int listCtrlSel	  = 0xff3c3c3c;
			public static final int listCtrlTBG	  = 0xff424242;
			public static final int listCtrlTFont = 0xffe2e2e2;
			public static final int listCtrlLine = 0xff686868;
			
			public static final int toolbarBG	  = 0xffc62021;       
			public static final int titleBG	      = 0xff171717;
			public static final int titleFG	      = 0xffffffff;
			
			/**
			 * TE_offFouse and TE_onFouse are the same value, so switching between them shows no
			 * change.
			 */
			public static final int TE_enable = 0xffffffff;
			public static final int TE_offFouse = 0xff000000;
			public static final int TE_onFouse = 0xff000000;
			public static final int TE_unenable = 0xffededed;
			public static final int TE_unenable_rect =0xff999999;

			public static final int gridBG = 0xff990000;
			public static final int listLine 	 = 0xff333333;
			public static final int listSelect	 = 0xff555555;

			public static final int titleString  = 0xffcccccc;
			public static final int toolbarRect	 = 0xffe4e4e4;
			 public static final int guiItemBG  = 0xffd6dbe7;
			 
			public static final int BG_COLOR=0xFF000000;
			 
			  public static final int RECT_GRAY=0xff733131;
			  
			  public static final int DARK_GRAY=0xff708090;
			  
			  /**
			   * Not the same value as DARK_GRAY, though the names differ only by an underscore;
			   * this one equals listLine.
			   */
			  public static final int DARKGRAY=0xff333333;
			   
			   public static final int DARKRED=0xFF800000;
			   
			  public static final int SCROLL_GRAY=0xff81D3FF;
			  
			  public static final int waitPageBG=0xffa59aa5;
}
