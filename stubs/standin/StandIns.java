/*
 * Starts the stand-in servers on loopback: the config server (ConfigServer, standing in for the
 * broker's version-control, login, notice, registration, fund-table and info servers) and the quote
 * server (QuoteServer, standing in for the market-data server, over HTTP and over the socket).
 * Usage: StandIns [configPort [quotePort [socketPort]]], defaults 8889 8088 8110 (the app asks
 * version control at port 8889 of the quote server's host, and opens the quote socket at 8110).
 * The trade stand-in's address goes into the version reply through system property
 * standin.tradePort (default 8090), or whole URLs in standin.trade, standin.xyTrade, standin.tradeList.
 * The trade server (TradeServer, standing in for the broker's trading server) starts on that port.
 */
package standin;

import java.net.InetAddress;

public class StandIns {
	public final Market market;
	public final ConfigServer config;
	public final QuoteServer quote;
	public final TradeServer trade;

	public StandIns(int configPort, int quotePort, int socketPort) throws Exception {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		market = Market.load();
		quote = new QuoteServer(market);
		quote.start(lo, quotePort, socketPort);
		config = ConfigServer.load(market);
		config.quotePort = quote.httpPort();
		config.start(lo, configPort);
		try {
			trade = TradeServer.start(Integer.getInteger("standin.tradePort", 8090), market);
		} catch (java.io.IOException e) { // the port is taken: leave nothing running
			config.stop();
			quote.stop();
			throw e;
		}
		quote.configBase = config.base();
	}

	private static StandIns running;

	/** Starts the stand-ins once in this JVM (runs and tests share them); later calls get the same. */
	public static synchronized StandIns startOnce(int configPort, int quotePort, int socketPort) throws Exception {
		if (running == null)
			running = new StandIns(configPort, quotePort, socketPort);
		return running;
	}

	/** The setting the app is pointed at: record systemTab [2]. */
	public String quoteUrl() {
		return "http://127.0.0.1:" + quote.httpPort() + "/v2cnservice?";
	}

	public void stop() {
		config.stop();
		quote.stop();
		trade.stop();
	}

	public static void main(String[] args) throws Exception {
		int configPort = args.length > 0 ? Integer.parseInt(args[0]) : 8889;
		int quotePort = args.length > 1 ? Integer.parseInt(args[1]) : 8088;
		int socketPort = args.length > 2 ? Integer.parseInt(args[2]) : 8110;
		StandIns s = startOnce(configPort, quotePort, socketPort);
		System.out.println("config server: " + s.config.base() + "/v2authctrl");
		System.out.println("quote server:  " + s.quoteUrl() + " (socket 127.0.0.1:" + s.quote.socketPort() + ")");
		System.out.println("trade server:  " + s.trade.tradeUrl() + " (broker list " + s.trade.tradeListUrl() + ")");
		System.out.println("app setting (record systemTab [2]): " + s.quoteUrl());
	}
}
