/*
 * Reads e-mail and password from the login form, rejects a blank field, and signs in with Firebase
 * Authentication. Success replaces this screen with MainActivity. Failure shows a toast and leaves
 * the typed values in place for another try.
 */
package br.com.norterex.despesas.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import br.com.norterex.despesas.R;
import br.com.norterex.despesas.utils.Util;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Tela de entrada: e-mail e senha entram pelo FirebaseAuth e, com sucesso, abrem a MainActivity.
 */
public class LoginActivity extends BaseActivity {

    private EditText edtEmail;
    private EditText edtSenha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        edtEmail = findViewById(R.id.edtEmail);
        edtSenha = findViewById(R.id.edtSenha);
        findViewById(R.id.btnEntrar).setOnClickListener(v -> entrar());
    }

    private void entrar() {
        String email = edtEmail.getText().toString().trim();
        // The password is trimmed too. Surrounding spaces are dropped before sign-in, and a
        // password of only spaces counts as empty.
        String senha = edtSenha.getText().toString().trim();

        // campos vazios são recusados no próprio campo
        if (email.isEmpty()) {
            edtEmail.requestFocus();
            edtEmail.setError(getString(R.string.campo_obrigatorio));
            return;
        }
        if (senha.isEmpty()) {
            edtSenha.requestFocus();
            edtSenha.setError(getString(R.string.campo_obrigatorio));
            return;
        }

        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, senha)
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        startActivity(new Intent(this, MainActivity.class));
                        // Finishing removes login from the back stack, so Back from MainActivity
                        // does not return here.
                        finish();
                    } else {
                        Util.showToast(this, getString(R.string.falha_login));
                    }
                });
    }
}
