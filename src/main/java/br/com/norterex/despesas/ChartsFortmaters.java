package br.com.norterex.despesas;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Formatadores dos valores mostrados nas fatias dos gráficos do relatório.
 */
public class ChartsFortmaters {

    // Quantidades: mostradas como números inteiros.
    public static class QuantidadeValueFormatter extends ValueFormatter {
        @Override
        public String getFormattedValue(float value) {
            return String.valueOf(Math.round(value));
        }
    }

    // Vazio: nenhum texto de valor na fatia.
    public static class VazioValueFormatter extends ValueFormatter {
        @Override
        public String getFormattedValue(float value) {
            return "";
        }
    }
}
