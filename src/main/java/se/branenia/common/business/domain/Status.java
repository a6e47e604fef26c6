package se.branenia.common.business.domain;

/**
 * The server status as answered by /branenia/status, filled in by Gson.
 */
public class Status {

    private String content;

    public Status() {
    }

    public String getContent() {
        return content;
    }
}
