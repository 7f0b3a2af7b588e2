package br.com.norterex.despesas.helper;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

/**
 * Gira o ícone da linha como uma carta: showBack true vira para o verso (linha selecionada),
 * false volta para a frente.
 */
public class FlipAnimator {

    private static final long DURACAO = 300;

    public static void flipView(Context context, View back, View front, boolean showBack) {
        View sai = showBack ? front : back;
        View entra = showBack ? back : front;

        // Sem distância de câmera maior a face girando é cortada pela perspectiva.
        float distancia = 8000 * context.getResources().getDisplayMetrics().density;
        sai.setCameraDistance(distancia);
        entra.setCameraDistance(distancia);
        entra.setAlpha(0f);

        AnimatorSet animacao = new AnimatorSet();
        animacao.playTogether(
                ObjectAnimator.ofFloat(sai, View.ROTATION_Y, 0f, 180f).setDuration(DURACAO),
                trocaAlpha(sai, 1f, 0f),
                ObjectAnimator.ofFloat(entra, View.ROTATION_Y, -180f, 0f).setDuration(DURACAO),
                trocaAlpha(entra, 0f, 1f));
        animacao.start();
    }

    // As faces trocam de visibilidade na metade do giro, quando estão de lado.
    private static Animator trocaAlpha(View view, float de, float para) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, View.ALPHA, de, para).setDuration(1);
        alpha.setStartDelay(DURACAO / 2);
        return alpha;
    }
}
