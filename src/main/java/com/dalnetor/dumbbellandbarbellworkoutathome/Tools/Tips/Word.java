package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Tips;

/**
 * One tip or measurement entry: string ids for its name and description, a drawable id for its
 * picture.
 */
public class Word {

    private int name;
    private int description;
    private int image;

    public Word(int name, int description, int image) {
        this.name = name;
        this.description = description;
        this.image = image;
    }

    public int getName() {
        return name;
    }

    public int getDescription() {
        return description;
    }

    public int getImage() {
        return image;
    }
}
