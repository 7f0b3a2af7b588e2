package br.com.norterex.despesas.activitys;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * Tela de leitura do QR code da nota fiscal, passada ao IntentIntegrator do cadastro.
 */
public class ScannerActivity extends CaptureActivity {
}
