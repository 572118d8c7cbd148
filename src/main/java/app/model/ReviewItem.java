package app.model;

/**
 * Placeholder row of the review list.
 */
public class ReviewItem {
}
