package br.com.norterex.despesas.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;
import java.text.NumberFormat;

/**
 * Mantém o texto do campo como valor com duas casas decimais no locale atual: os dígitos são
 * os centavos ("0" -> "0.00", "10.00" -> "10.00", digitar 5 em "0.00" -> "0.05").
 */
public class EditValor implements TextWatcher {

    private final EditText campo;

    public EditValor(EditText campo) {
        this.campo = campo;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        NumberFormat nf = NumberFormat.getNumberInstance(Util.getCurrentLocale(campo.getContext()));
        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);
        String formatado = nf.format(centavos(s.toString()));
        if (!formatado.equals(s.toString())) {
            campo.removeTextChangedListener(this);
            campo.setText(formatado);
            campo.addTextChangedListener(this);
        }
        campo.setSelection(campo.getText().length());
    }

    // Só os dígitos, lidos como centavos.
    private static BigDecimal centavos(String valor) {
        String digitos = valor.replaceAll("\\D+", "");
        return digitos.isEmpty() ? BigDecimal.ZERO : new BigDecimal(digitos).movePointLeft(2);
    }

    // Valor do texto como número ("0,00" -> 0).
    public static Number checkValorMoeda(String valor) {
        return centavos(valor).doubleValue();
    }

    // Texto em moeda de um valor gravado, ex.: "10.00" -> "$10.00" (en-US) ou "R$ 10,00" (pt-BR).
    public static String valorMoeda(String valor, Context context) {
        return NumberFormat.getCurrencyInstance(Util.getCurrentLocale(context)).format(centavos(valor));
    }
}
