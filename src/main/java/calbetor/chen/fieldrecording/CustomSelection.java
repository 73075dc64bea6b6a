package calbetor.chen.fieldrecording;

import org.litepal.crud.DataSupport;

/**
 * A picker entry the user added: its category (the picker) and its text.
 */
public class CustomSelection extends DataSupport {

    private int id;
    private String category;
    private String content;

    public int getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
