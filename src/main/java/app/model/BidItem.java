package app.model;

/**
 * Placeholder row of the bid report.
 */
public class BidItem {
}
