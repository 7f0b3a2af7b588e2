/*
 * Robolectric tests of sign-in: with no signed-in user MainActivity starts LoginActivity and
 * finishes itself, valid credentials finish the login screen and start MainActivity again, and an
 * empty field or a wrong password is refused with no user signed in.
 */
package br.com.norterex.despesas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import br.com.norterex.despesas.activitys.LoginActivity;
import br.com.norterex.despesas.activitys.MainActivity;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Start and sign-in. */
public class LoginTest extends AppTest {

    @Test
    public void semUsuarioAbreLoginEEntrarVoltaAoPainel() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The redirect is read from the application's shadow, since MainActivity finishes as it
        // starts it.
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(main.isFinishing());

        LoginActivity tela = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) tela.findViewById(R.id.edtEmail)).setText(EMAIL);
        ((EditText) tela.findViewById(R.id.edtSenha)).setText("segredo1");
        tela.findViewById(R.id.btnEntrar).performClick();
        // Sign-in is asynchronous, and the login screen finishing marks its success.
        espera(tela::isFinishing);

        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(EMAIL, FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void campoVazioESenhaErradaSaoRecusados() {
        LoginActivity tela = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = tela.findViewById(R.id.edtEmail);
        // With both fields empty, the email field is the one flagged.
        tela.findViewById(R.id.btnEntrar).performClick();
        assertEquals(tela.getString(R.string.campo_obrigatorio), email.getError().toString());

        email.setText(EMAIL);
        ((EditText) tela.findViewById(R.id.edtSenha)).setText("123");
        tela.findViewById(R.id.btnEntrar).performClick();
        espera(() -> ShadowToast.getLatestToast() != null);
        assertEquals(tela.getString(R.string.falha_login), ShadowToast.getTextOfLatestToast());
        // A failed attempt leaves FirebaseAuth with no current user.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
