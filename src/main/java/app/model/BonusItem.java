/*
 * Read-only bonus row whose values are set once through the constructor.
 */
package app.model;

/**
 * One bonus row: id, date, text, downline level, status (1 paid) and amount.
 */
public class BonusItem {
    private final String id;
    private final String date;
    private final String text;
    private final int level;
    private final int status;
    /**
     * The bonus amount is kept as a double.
     */
    private final double bonus;

    public BonusItem(String id, String date, String text, int level, int status, double bonus) {
        this.id = id;
        this.date = date;
        this.text = text;
        this.level = level;
        this.status = status;
        this.bonus = bonus;
    }

    public String getId() { return id; }
    public String getDate() { return date; }
    /**
     * getDescription returns the text field, so callers read the bonus text under that name.
     */
    public String getDescription() { return text; }
    public int getLevel() { return level; }
    public int getStatus() { return status; }
    public double getBonus() { return bonus; }
}
