package br.com.norterex.despesas.customphoto.cropoverlay.utils;

import android.net.Uri;

import java.io.File;

public class Utils {

    // Uri do arquivo no caminho informado.
    public static Uri getImageUri(String path) {
        return Uri.fromFile(new File(path));
    }
}
