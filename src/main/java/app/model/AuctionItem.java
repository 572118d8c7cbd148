package app.model;

/**
 * Placeholder row of the auction report.
 */
public class AuctionItem {
}
