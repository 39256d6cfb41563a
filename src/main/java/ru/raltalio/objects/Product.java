/*
 * Holds one row of the purchases screen. It carries the SKU id, title, description and price taken
 * from the store's details, along with the SKU type, whether it is owned, and a drawable resource
 * for its picture. It is a mutable bean filled field by field through setters.
 */
package ru.raltalio.objects;

/**
 * A row of the purchases screen, made from the store's details of one SKU.
 */
public class Product {
    private String id;
    private String title;
    private String description;
    private String price;
    private String type;
    /**
     * Stays false until setOwn is called.
     */
    private boolean own;
    /**
     * A drawable resource id, 0 until setResImage is called.
     */
    private int resImage;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isOwn() {
        return own;
    }

    public void setOwn(boolean own) {
        this.own = own;
    }

    public int getResImage() {
        return resImage;
    }

    public void setResImage(int resImage) {
        this.resImage = resImage;
    }
}
