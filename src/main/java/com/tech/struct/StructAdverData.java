/*
 * Holds one entry's id, picture URL, title and description, which only the constructor sets. It
 * has no setters, so it is read-only once built.
 */
package com.tech.struct;

/**
 * 启动页的动态展示结构
 *
 */
public class StructAdverData {

    private int id;
    private String picUrl;
    private String title;
    private String describe;

    public int getId() {
        return id;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescribe() {
        return describe;
    }

    public StructAdverData(int id, String picUrl, String title, String describe) {
        super();
        this.id = id;
        this.picUrl = picUrl;
        this.title = title;
        this.describe = describe;
    }

}
