package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos;

/**
 * One exercise of a routine list. titulo, texto, cantidad and series are R.string ids; gif is an
 * asset file name, video a video id, and cantidad_a and series_a the numbers shown beside the
 * cantidad and series labels. Fields are set once in the constructor and never change.
 */
public class Word {

    private String video;
    private int titulo;
    private int texto;
    private String gif;
    private int cantidad;
    private String cantidad_a;
    private int series;
    private String series_a;

    public Word(String video, int titulo, int texto, String gif, int cantidad, String cantidad_a, int series, String series_a) {
        this.video = video;
        this.titulo = titulo;
        this.texto = texto;
        this.gif = gif;
        this.cantidad = cantidad;
        this.cantidad_a = cantidad_a;
        this.series = series;
        this.series_a = series_a;
    }

    public String getVideo() {
        return video;
    }

    public int getTitulo() {
        return titulo;
    }

    public int getTexto() {
        return texto;
    }

    public String getGif() {
        return gif;
    }

    public int getCantidad() {
        return cantidad;
    }

    public String getCantidad_a() {
        return cantidad_a;
    }

    public int getSeries() {
        return series;
    }

    public String getSeries_a() {
        return series_a;
    }
}
