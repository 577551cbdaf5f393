/*
 * Title and message pair a view carries as its tag, read by showForView.
 */
package app.monster.view;

public class DialogContent {

    public String title;
    public String message;

    public DialogContent(String title, String message) {
        this.title = title;
        this.message = message;
    }

}
