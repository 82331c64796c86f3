/*
 * Holds two separate flags, basic and premium, each false until set; nothing here stops both being
 * true or both false.
 */
package galmerex.com.mixtapes.model;

public class Subscription {
    private boolean basic;
    private boolean premium;

    public boolean isBasic() {
        return basic;
    }

    public void setBasic(boolean basic) {
        this.basic = basic;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }
}
