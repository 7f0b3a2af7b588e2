package br.com.norterex.despesas.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {

    // Formato das datas das transações e dos campos de período.
    private static final String FORMATO_DATA = "dd/MM/yy";

    // Data (meia-noite) de um texto dd/MM/yy; null se o texto não for uma data.
    public static Date convertToDate(String data) {
        try {
            return new SimpleDateFormat(FORMATO_DATA, Locale.getDefault()).parse(data);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String parseDateTime(String value, String inFormat, String outFormat) {
        try {
            Date data = new SimpleDateFormat(inFormat, Locale.getDefault()).parse(value);
            return new SimpleDateFormat(outFormat, Locale.getDefault()).format(data);
        } catch (ParseException e) {
            return null;
        }
    }

    // Parte MES_ANO do mesAno: "15/03/24" -> "03_2024".
    public static String getMesAno(String data) {
        return parseDateTime(data, FORMATO_DATA, "MM_yyyy");
    }

    // O cabeçalho do dia é o texto de Date.toString(): "EEE MMM dd HH:mm:ss zzz yyyy".
    public static boolean checkDateTime(String dataCabecalho) {
        Date data = dataDoCabecalho(dataCabecalho);
        SimpleDateFormat dia = new SimpleDateFormat("yyyyMMdd", Locale.US);
        return data != null && dia.format(data).equals(dia.format(new Date()));
    }

    // Texto do cabeçalho do dia, ex.: "15 de março de 2024".
    public static String convertDateToString(String dataCabecalho) {
        Date data = dataDoCabecalho(dataCabecalho);
        if (data == null) {
            return dataCabecalho;
        }
        return new SimpleDateFormat("d 'de' MMMM 'de' yyyy", new Locale("pt", "BR")).format(data);
    }

    // Lê só mês, dia e ano, para que o fuso do texto não mude o dia.
    private static Date dataDoCabecalho(String dataCabecalho) {
        String[] partes = dataCabecalho.split(" ");
        try {
            return new SimpleDateFormat("MMM dd yyyy", Locale.US)
                    .parse(partes[1] + " " + partes[2] + " " + partes[partes.length - 1]);
        } catch (ParseException | ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    // Saudação conforme a hora do dia; o primeiro nome do usuário vem depois.
    public static String getTimeFromAndroid(Context context) {
        int hora = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hora >= 5 && hora < 12) {
            return "Bom dia";
        } else if (hora >= 12 && hora < 18) {
            return "Boa tarde";
        }
        return "Boa noite";
    }

    public static String getYear() {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }
}
