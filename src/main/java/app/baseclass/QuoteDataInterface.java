/*
 * Callback contract: dispatch takes an id with its payload, and errorReport takes a message.
 */
package app.baseclass;

/**
 * @Description: 行情统一接口
 */

public interface QuoteDataInterface {
	public void dispatch(int id, Object p);
	public void errorReport(String str);
}
