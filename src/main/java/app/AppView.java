/*
 * Maps a page ID to the activity class to open, by making the Intent itself carry the target. A
 * caller builds an AppView, calls OnChangeActivity with the current Context and an ID, then uses
 * it as an Intent.
 */
package app;

import android.content.Context;
import android.content.Intent;

import app.baseclass.AppOper;
import app.baseclass.BaseControl;

import meldalix.infoActivity.GTinformationActivity;
import meldalix.quoteActivity.L2CancleOrderActivity;
import meldalix.quoteActivity.L2DKPActivity;
import meldalix.quoteActivity.L2tradeorderqueueActivity;
import meldalix.quoteActivity.StockActivity;

import solnevio.viewActivity.HomeViewActivity;

public class AppView extends Intent implements AppOper {
	
	
	
		public final static int MIN_CHART = 0;
		public final static int INFO_CHART = 1;
		public final static int KLINE_CHART = 2;
		public final static int PRICE_CHART = 3;

		public final static int TRADE_DETAILE = 4;
		public final static int ZHUBI = 5;
		public final static int DKP = 6;
		public final static int YANJIU = 7;
		public final static int HOME = 8;
		public final static int CANCLE_ORDER = 9;
	

	
	public void OnAction(BaseControl self, int wParam, Object lParam) {

	}

	/**
	 * Only sets the target class; starting the activity is left to the caller. MIN_CHART,
	 * KLINE_CHART, PRICE_CHART and TRADE_DETAILE all resolve to StockActivity, and no extra is set
	 * here to tell them apart. An ID outside 0 to 9 leaves any earlier class unchanged.
	 */
	public void OnChangeActivity(Context self, int newPageID) {
		switch(newPageID){
		case MIN_CHART:
			this.setClass(self, StockActivity.class);
			break;
		case INFO_CHART:
			this.setClass(self, GTinformationActivity.class);
			break;
		case KLINE_CHART:
			this.setClass(self, StockActivity.class);
			break;
		case PRICE_CHART:
			this.setClass(self, StockActivity.class);
			break;
		case TRADE_DETAILE: 
			this.setClass(self, StockActivity.class);
			break;
		case ZHUBI:
			this.setClass(self, L2tradeorderqueueActivity.class);
			break;
		case DKP:
			this.setClass(self, L2DKPActivity.class);
			break;
		case YANJIU:
			this.setClass(self, GTinformationActivity.class);
			break;
		case HOME:
			this.setClass(self, HomeViewActivity.class);
			break;
		case CANCLE_ORDER:
			this.setClass(self, L2CancleOrderActivity.class);
			break;
		}
	}
	
	

}
