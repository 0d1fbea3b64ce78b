package belnotix.funs.privmes.privatewebviews;

/**
 * One bookmark: its address, and whether it is selected in the bookmark list's edit mode.
 */
public class WebMakeEntity {

    /**
     * Null until setWebUrl is called.
     */
    private String webUrl;
    /**
     * The bookmark row shows its select mark only while this is true.
     */
    private boolean isSelect = false;

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
