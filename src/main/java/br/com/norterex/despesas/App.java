package br.com.norterex.despesas;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Classe da aplicação: guarda a instância e inicia o Firebase.
 */
public class App extends Application {

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FirebaseApp.initializeApp(this);
    }

    public static App getInstance() {
        return instance;
    }

    // Banco onde todas as telas gravam (/transacoes, /users).
    public FirebaseDatabase getFirebaseInstance() {
        return FirebaseDatabase.getInstance();
    }
}
