/*
 * Holds one transaction as a Room entity, as a Parcelable for passing between Android components,
 * and as a map for Firebase writes. Amount, date and most other values are kept as strings. mesAno
 * is derived from data only in the full constructor, and both public constructors stamp
 * dataHoraCadastro with the current time. Each field must be kept in step across four places: the
 * column annotations, the Parcel constructor, writeToParcel and toMap. Status travels as its
 * ordinal, with -1 for null, both in the Parcel and in the database via StatusConverter.
 */
package br.com.norterex.despesas.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import br.com.norterex.despesas.utils.DateTimeUtils;
import br.com.norterex.despesas.utils.Util;

import com.google.firebase.database.Exclude;
import com.orm.dsl.Table;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The unique index on key makes SQLite reject a second row with the same non-null key, while
 * several rows with a null key are still allowed.
 */
@Entity(tableName = "Transacao",
        indices = {@Index(value = "key", unique = true)})
@Table
public class Transacao implements Serializable, Parcelable {

    // Room fills id on insert when it is 0. The id is neither parceled nor put in toMap, so a
    // Parcel copy comes back with id 0 and the Firebase map carries no id.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private int id;

    @ColumnInfo(name = "key")
    private String key;

    @ColumnInfo(name = "uid")
    private String uid;

    @ColumnInfo(name = "nome")
    private String nome;

    @ColumnInfo(name = "valor")
    private String valor;

    @ColumnInfo(name = "tipo")
    private String tipo;

    @ColumnInfo(name = "data")
    private String data;

    @ColumnInfo(name = "mesAno")
    private String mesAno;

    @ColumnInfo(name = "status")
    @TypeConverters(value = StatusConverter.class)
    private Status status;

    @ColumnInfo(name = "categoriaNome")
    private String categoriaNome;

    @ColumnInfo(name = "flagPagamento")
    private int flagPagamento;

    @ColumnInfo(name = "flagAlarme")
    private int flagAlarme;

    @ColumnInfo(name = "flagParcela")
    private int flagParcela;

    @ColumnInfo(name = "parcela")
    private int parcela;

    @ColumnInfo(name = "numeroParcela")
    private String numeroParcela;

    @ColumnInfo(name = "idParcela")
    private String idParcela;

    @ColumnInfo(name = "dataHoraCadastro")
    private String dataHoraCadastro;

    // Rebuilds instances through the protected Parcel constructor, which must read fields in
    // exactly the order writeToParcel writes them.
    public static final Creator<Transacao> CREATOR = new Creator<Transacao>() {
        @Override
        public Transacao createFromParcel(Parcel in) {
            return new Transacao(in);
        }

        @Override
        public Transacao[] newArray(int size) {
            return new Transacao[size];
        }
    };

    // Room can use only this public constructor, since the other one is marked @Ignore. The
    // timestamp set here is replaced by the stored column value when Room loads a row.
    public Transacao() {
        this.dataHoraCadastro = Util.timestampToDateString(String.valueOf(System.currentTimeMillis()));
    }

    @Ignore
    public Transacao(String uid, String nome, String valor, String tipo, String data, Status status, String categoriaNome) {

        this.uid = uid;
        this.nome = nome;
        this.valor = valor;
        this.tipo = tipo;
        this.data = data;
        // mesAno is computed from data only here. setData does not refresh it, so a caller who
        // changes data later must also call setMesAno.
        this.mesAno = DateTimeUtils.getMesAno(this.data);
        this.status = status;
        this.categoriaNome = categoriaNome;
        this.dataHoraCadastro = Util.timestampToDateString(String.valueOf(System.currentTimeMillis()));
    }

    // Reads fields in the same order writeToParcel writes them. A new field must go at the same
    // position in both, or every later field shifts.
    protected Transacao(Parcel in) {
        this.key = in.readString();
        this.uid = in.readString();
        this.nome = in.readString();
        this.valor = in.readString();
        this.tipo = in.readString();
        this.data = in.readString();
        this.mesAno = in.readString();
        int tmpStatus = in.readInt();
        // Decodes the value written by writeToParcel: -1 restores null, and any other value
        // indexes Status.values().
        this.status = tmpStatus == -1 ? null : Status.values()[tmpStatus];
        this.categoriaNome = in.readString();
        this.dataHoraCadastro = in.readString();
        this.flagPagamento = in.readInt();
        this.flagAlarme = in.readInt();
        this.flagParcela = in.readInt();
        this.parcela = in.readInt();
        this.numeroParcela = in.readString();
        this.idParcela = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.uid);
        dest.writeString(this.nome);
        dest.writeString(this.valor);
        dest.writeString(this.tipo);
        dest.writeString(this.data);
        dest.writeString(this.mesAno);
        // Writes -1 for a null status so the reader can tell it apart from ordinal 0 (ATIVO).
        dest.writeInt(this.status == null ? -1 : this.status.ordinal());
        dest.writeString(this.categoriaNome);
        dest.writeString(this.dataHoraCadastro);
        dest.writeInt(this.flagPagamento);
        dest.writeInt(this.flagAlarme);
        dest.writeInt(this.flagParcela);
        dest.writeInt(this.parcela);
        dest.writeString(this.numeroParcela);
        dest.writeString(this.idParcela);
    }

    // @Exclude tells Firebase's object mapper to skip this method. The map uses the column names
    // as keys and omits id. Status goes in as the enum object rather than its ordinal, and the int
    // flags are boxed.
    @Exclude
    public Map<String, Object> toMap() {

        HashMap<String, Object> map = new HashMap<>();
        map.put("key", this.key);
        map.put("uid", this.uid);
        map.put("nome", this.nome);
        map.put("valor", this.valor);
        map.put("tipo", this.tipo);
        map.put("data", this.data);
        map.put("mesAno", this.mesAno);
        map.put("status", this.status);
        map.put("categoriaNome", this.categoriaNome);
        map.put("dataHoraCadastro", this.dataHoraCadastro);
        map.put("flagPagamento", this.flagPagamento);
        map.put("flagAlarme", this.flagAlarme);
        map.put("flagParcela", this.flagParcela);
        map.put("parcela", this.parcela);
        map.put("numeroParcela", this.numeroParcela);
        map.put("idParcela", this.idParcela);

        return map;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getUid() {
        return uid;
    }

    public String getNome() {
        return nome;
    }

    public String getValor() {
        return valor;
    }

    public String getTipo() {
        return tipo;
    }

    public String getData() {
        return data;
    }

    public String getMesAno() {
        return mesAno;
    }

    public Status getStatus() {
        return status;
    }

    public String getCategoriaNome() {
        return categoriaNome;
    }

    public String getDataHoraCadastro() {
        return dataHoraCadastro;
    }

    public int getFlagPagamento() {
        return flagPagamento;
    }

    public int getFlagAlarme() {
        return flagAlarme;
    }

    public int getFlagParcela() {
        return flagParcela;
    }

    public int getParcela() {
        return parcela;
    }

    public String getNumeroParcela() {
        return numeroParcela;
    }

    public String getIdParcela() {
        return idParcela;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setMesAno(String mesAno) {
        this.mesAno = mesAno;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setCategoriaNome(String categoriaNome) {
        this.categoriaNome = categoriaNome;
    }

    public void setDataHoraCadastro(String dataHoraCadastro) {
        this.dataHoraCadastro = dataHoraCadastro;
    }

    public void setFlagPagamento(int flagPagamento) {
        this.flagPagamento = flagPagamento;
    }

    public void setFlagAlarme(int flagAlarme) {
        this.flagAlarme = flagAlarme;
    }

    public void setFlagParcela(int flagParcela) {
        this.flagParcela = flagParcela;
    }

    public void setParcela(int parcela) {
        this.parcela = parcela;
    }

    public void setNumeroParcela(String numeroParcela) {
        this.numeroParcela = numeroParcela;
    }

    public void setIdParcela(String idParcela) {
        this.idParcela = idParcela;
    }
}
