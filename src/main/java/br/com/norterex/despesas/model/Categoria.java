/*
 * Defines the category model: a fixed catalog of 38 default categories keyed by numeric id, each
 * tied to a group description, plus lookups from an id to a color and an icon, and from a name or
 * group back to an id. getCategoriasList builds the catalog for a user uid, and the name and group
 * lookups search that list in its fixed order. Instances pass between Android components as a
 * Parcelable carrying id, nome, nomeGrupo and the group enum, and toMap gives a four-field map for
 * Firebase. The two color helpers return the same palette, one as an array and one as a list.
 */
package br.com.norterex.despesas.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import br.com.norterex.despesas.R;
import br.com.norterex.despesas.utils.Util;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.Exclude;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import lombok.Data;

@Data
public class Categoria implements Parcelable {

    /**
     * In the default catalog this is 1 to 37 or 2195, the values that getColor and getIconDrawable
     * switch on.
     */
    private int id;
    private String uid;
    private String nome;
    private String nomeGrupo;
    private String dataHora;
    /**
     * Set only by the four-argument constructor, from the uid plus the suffix "categoria".
     */
    private String uid_Categoria;
    /**
     * No code in this class assigns it, and neither toMap nor the parcel carries it.
     */
    private String key;

    /**
     * Only the two-argument constructor and the Parcel constructor set this; the other
     * constructors leave it null, and writeToParcel writes a null here as -1.
     */
    private GruposCategoriaEnum gruposEnum;

    /**
     * Android's Parcelable contract requires this field; createFromParcel rebuilds a Categoria
     * through the protected Parcel constructor.
     */
    public static final Creator<Categoria> CREATOR = new Creator<Categoria>() {
        @Override
        public Categoria createFromParcel(Parcel in) {
            return new Categoria(in);
        }

        @Override
        public Categoria[] newArray(int size) {
            return new Categoria[size];
        }
    };

    /**
     * Sets only dataHora, from the current epoch milliseconds passed to Util as a string.
     * CategoriaDTO reaches this constructor through its implicit super() call.
     */
    public Categoria() {
        this.dataHora = Util.timestampToDateString(String.valueOf(System.currentTimeMillis()));
    }


    /**
     * nomeGrupo receives a group description string, not the enum, so gruposEnum stays null for
     * catalog entries built here.
     */
    public Categoria(int id, String nome, String nomeGrupo, String uid) {
        this.id = id;
        this.nome = nome;
        this.nomeGrupo = nomeGrupo;
        this.uid = uid;
        this.dataHora = Util.timestampToDateString(String.valueOf(System.currentTimeMillis()));
        // %1s and %2s are minimum field widths, not argument positions, and the values here are
        // longer than those widths. For example, uid "abc" gives "abc_categoria" and a null uid
        // gives "null_categoria".
        this.uid_Categoria = String.format("%1s_%2s", uid, "categoria");
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: int, string, string, int. The
     * parcel does not hold uid, dataHora, uid_Categoria or key, so they stay null on the rebuilt
     * object.
     */
    protected Categoria(Parcel in) {
        id = in.readInt();
        nome = in.readString();
        nomeGrupo = in.readString();
        // -1 marks a null enum. Any other value is an ordinal, so both sides must see the same
        // order of GruposCategoriaEnum constants.
        int gruposEnumTmpVal = in.readInt();
        gruposEnum = gruposEnumTmpVal == -1 ? null : GruposCategoriaEnum.values()[gruposEnumTmpVal];
    }

    /**
     * Leaves id at 0 and leaves uid, nomeGrupo and dataHora null, because this constructor does
     * not call the no-argument constructor.
     */
    public Categoria(String nome, GruposCategoriaEnum gruposEnum) {
        this.nome = nome;
        this.gruposEnum = gruposEnum;
    }

    /**
     * Returns a new list on each call with 38 entries in a fixed order, grouped by
     * GruposCategoriaEnum description. The ids do not ascend: 37 sits with Renda and 2195 with
     * Emprestimos. The order matters because getIdCategoriaPorNome returns the first match it
     * finds.
     */
    public static List<Categoria> getCategoriasList(String uid) {
        List<Categoria> categorias = new ArrayList<>();

        // Renda
        categorias.add(new Categoria(1, "Remuneração", GruposCategoriaEnum.Renda.getDescricao(), uid));
        categorias.add(new Categoria(2, "Bônus", GruposCategoriaEnum.Renda.getDescricao(), uid));
        categorias.add(new Categoria(3, "Rendimento", GruposCategoriaEnum.Renda.getDescricao(), uid));
        categorias.add(new Categoria(4, "Outras rendas", GruposCategoriaEnum.Renda.getDescricao(), uid));
        // Id 37 is grouped with Renda, although its number follows the last Lancamentos entry.
        categorias.add(new Categoria(37, "Empréstimo", GruposCategoriaEnum.Renda.getDescricao(), uid));

        // Gastos
        categorias.add(new Categoria(5, "Moradia", GruposCategoriaEnum.Gastos.getDescricao(), uid));
        categorias.add(new Categoria(6, "Contas residênciais", GruposCategoriaEnum.Gastos.getDescricao(), uid));
        categorias.add(new Categoria(7, "Saúde", GruposCategoriaEnum.Gastos.getDescricao(), uid));
        categorias.add(new Categoria(8, "Educação", GruposCategoriaEnum.Gastos.getDescricao(), uid));
        categorias.add(new Categoria(9, "Transporte", GruposCategoriaEnum.Gastos.getDescricao(), uid));
        categorias.add(new Categoria(10, "Mercado", GruposCategoriaEnum.Gastos.getDescricao(), uid));

        // Estilo de vida
        categorias.add(new Categoria(11, "Empregados domésticos", GruposCategoriaEnum.Estilo.getDescricao(), uid));
        categorias.add(new Categoria(12, "TV/Internet/Telefone", GruposCategoriaEnum.Estilo.getDescricao(), uid));
        categorias.add(new Categoria(13, "Taxas bancárias", GruposCategoriaEnum.Estilo.getDescricao(), uid));
        categorias.add(new Categoria(14, "Saques", GruposCategoriaEnum.Estilo.getDescricao(), uid));
        categorias.add(new Categoria(15, "Bares/Restaurantes", GruposCategoriaEnum.Estilo.getDescricao(), uid));
        categorias.add(new Categoria(16, "Lazer", GruposCategoriaEnum.Estilo.getDescricao(), uid));
        categorias.add(new Categoria(17, "Compras", GruposCategoriaEnum.Estilo.getDescricao(), uid));
        categorias.add(new Categoria(18, "Cuidados pessoais", GruposCategoriaEnum.Estilo.getDescricao(), uid));
        categorias.add(new Categoria(19, "Serviços", GruposCategoriaEnum.Estilo.getDescricao(), uid));
        categorias.add(new Categoria(20, "Viagem", GruposCategoriaEnum.Estilo.getDescricao(), uid));
        categorias.add(new Categoria(21, "Presentes/Doações", GruposCategoriaEnum.Estilo.getDescricao(), uid));
        categorias.add(new Categoria(22, "Família/Filhos", GruposCategoriaEnum.Estilo.getDescricao(), uid));
        categorias.add(new Categoria(23, "Despesas do trabalho", GruposCategoriaEnum.Estilo.getDescricao(), uid));
        categorias.add(new Categoria(24, "Outros gastos", GruposCategoriaEnum.Estilo.getDescricao(), uid));
        categorias.add(new Categoria(25, "Impostos", GruposCategoriaEnum.Estilo.getDescricao(), uid));

        // Empréstimo
        categorias.add(new Categoria(26, "Juros de cartão", GruposCategoriaEnum.Emprestimos.getDescricao(), uid));
        categorias.add(new Categoria(27, "Crediário", GruposCategoriaEnum.Emprestimos.getDescricao(), uid));
        categorias.add(new Categoria(28, "Cheque especial", GruposCategoriaEnum.Emprestimos.getDescricao(), uid));
        categorias.add(new Categoria(29, "Crédito consignado", GruposCategoriaEnum.Emprestimos.getDescricao(), uid));
        categorias.add(new Categoria(30, "Carnê", GruposCategoriaEnum.Emprestimos.getDescricao(), uid));
        categorias.add(new Categoria(31, "Outros empréstimos", GruposCategoriaEnum.Emprestimos.getDescricao(), uid));
        // 2195 is the only id outside 1 to 37, so getColor and getIconDrawable list it explicitly.
        categorias.add(new Categoria(2195, "Juros", GruposCategoriaEnum.Emprestimos.getDescricao(), uid));

        // Lançamento
        categorias.add(new Categoria(32, "Pagamento de cartão", GruposCategoriaEnum.Lancamentos.getDescricao(), uid));
        categorias.add(new Categoria(33, "Resgate", GruposCategoriaEnum.Lancamentos.getDescricao(), uid));
        categorias.add(new Categoria(34, "Aplicação", GruposCategoriaEnum.Lancamentos.getDescricao(), uid));
        categorias.add(new Categoria(35, "Transferência", GruposCategoriaEnum.Lancamentos.getDescricao(), uid));
        // Id 36 belongs to the Nao_Classificado group, not to Lancamentos like the four entries
        // above it.
        categorias.add(new Categoria(36, "Classificar", GruposCategoriaEnum.Nao_Classificado.getDescricao(), uid));

        return categorias;
    }

    /**
     * Every catalog id, 2195 included, returns the same amber_700 resource id. Any other value,
     * such as 0 or 38, returns 0, which Android never assigns as a resource id, so callers must
     * check for it before resolving.
     */
    public static int getColor(int id) {
        switch (id) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 2195:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
                return R.color.amber_700;
            default:
                return 0;
        }
    }

    /**
     * Resolves 38 color resources to ARGB ints on every call, so it needs a Context for its
     * Resources. The entries and their order match getListColor, so a change to either palette
     * must be repeated in the other.
     */
    public static final int[] getColorArray(Context context) {
        return new int[]{
                context.getResources().getColor(R.color.blue),
                context.getResources().getColor(R.color.darkred),
                context.getResources().getColor(R.color.purple),
                context.getResources().getColor(R.color.green),
                context.getResources().getColor(R.color.darkorange),
                context.getResources().getColor(R.color.btn_background),
                context.getResources().getColor(R.color.orange),
                context.getResources().getColor(R.color.red),
                context.getResources().getColor(R.color.darkblue),
                context.getResources().getColor(R.color.darkpurple),
                context.getResources().getColor(R.color.darkgreen),
                context.getResources().getColor(R.color.top_main_menu),
                context.getResources().getColor(R.color.top_main_menu30),
                context.getResources().getColor(R.color.from),
                context.getResources().getColor(R.color.subject),
                context.getResources().getColor(R.color.timestamp),
                context.getResources().getColor(R.color.message),
                context.getResources().getColor(R.color.red_accent),
                context.getResources().getColor(R.color.green_organizze),
                context.getResources().getColor(R.color.green_accent),
                context.getResources().getColor(R.color.com_facebook_button_like_background_color_selected),
                context.getResources().getColor(R.color.blue_grey_600),
                context.getResources().getColor(R.color.transactions_overdue),
                context.getResources().getColor(R.color.teal_a700),
                context.getResources().getColor(R.color.settings_text),
                context.getResources().getColor(R.color.wallet_bright_foreground_holo_light),
                context.getResources().getColor(R.color.tertiary_text_material_light),
                context.getResources().getColor(R.color.sticky_item_text),
                context.getResources().getColor(R.color.red_100),
                context.getResources().getColor(R.color.pn_blue_dark),
                context.getResources().getColor(R.color.orange_800),
                context.getResources().getColor(R.color.premium_color),
                context.getResources().getColor(R.color.chart_background),
                context.getResources().getColor(R.color.premium_arrow_up),
                context.getResources().getColor(R.color.chart_accent),
                context.getResources().getColor(R.color.premium_lock_popup_number),
                context.getResources().getColor(R.color.premium_text),
                context.getResources().getColor(R.color.amber_700),
        };
    }

    /**
     * Maps each catalog id to its icon. Any unlisted id, such as 0 or 38, falls out of the switch
     * to the bonus icon that id 2 also uses.
     */
    public static int getIconDrawable(int id) {
        switch (id) {
            case 1:
                return R.drawable.ic_categ_remuneracao;
            case 2:
                return R.drawable.ic_categ_bonus;
            case 3:
                return R.drawable.ic_categ_rendimentos;
            case 4:
                return R.drawable.ic_categ_outras_rendas;
            case 5:
                return R.drawable.ic_categ_moradia;
            case 6:
                return R.drawable.ic_categ_contas_residenciais;
            case 7:
                return R.drawable.ic_categ_saude;
            case 8:
                return R.drawable.ic_categ_educacao;
            case 9:
                return R.drawable.ic_categ_transporte;
            case 10:
                return R.drawable.ic_categ_mercado;
            case 11:
                return R.drawable.ic_categ_empregados;
            case 12:
                return R.drawable.ic_categ_tv_internet;
            case 13:
                return R.drawable.ic_categ_taxas;
            case 14:
                return R.drawable.ic_categ_saques;
            case 15:
                return R.drawable.ic_categ_bares_restaurantes;
            case 16:
                return R.drawable.ic_categ_lazer;
            case 17:
                return R.drawable.ic_categ_compras;
            case 18:
                return R.drawable.ic_categ_cuidados;
            case 19:
                return R.drawable.ic_categ_servicos;
            case 20:
                return R.drawable.ic_categ_viagem;
            case 21:
                return R.drawable.ic_categ_presentes;
            case 22:
                return R.drawable.ic_categ_familia;
            case 23:
                return R.drawable.ic_categ_despesas;
            case 24:
                return R.drawable.ic_categ_outros_gastos;
            case 25:
                return R.drawable.ic_categ_impostos;
            case 26:
                return R.drawable.ic_categ_juros_cartao;
            case 27:
                return R.drawable.ic_categ_crediario;
            case 28:
                return R.drawable.ic_categ_cheque_especial;
            case 29:
                return R.drawable.ic_categ_cred_consignado;
            case 30:
                return R.drawable.ic_categ_carne;
            case 31:
                return R.drawable.ic_categ_outros_emprestimos;
            case 2195:
                return R.drawable.ic_categ_juros;
            case 32:
                return R.drawable.ic_categ_pgto_cartao;
            case 33:
                return R.drawable.ic_categ_resgate;
            case 34:
                return R.drawable.ic_categ_aplicacao;
            case 35:
                return R.drawable.ic_categ_transferencia;
            case 36:
                return R.drawable.ic_categ_nao_classificado;
            case 37:
                return R.drawable.ic_categ_emprestimos;
        }
        return R.drawable.ic_categ_bonus;
    }

    /**
     * Searches the list in order and returns the id of the first category whose nome equals the
     * term ignoring case, or whose group description contains the trimmed term once both are
     * uppercased. Because of the contains test, a term matching part of a group description
     * returns that group's first listed entry, even when a later entry has exactly that name.
     * Returns 0 when nothing matches; nome must not be null, since nome.trim() runs whenever the
     * name test fails.
     */
    public static int getIdCategoriaPorNome(String nome, List<Categoria> categorias) {
        for (Categoria categoria : categorias) {
            if (categoria.getNome().equalsIgnoreCase(nome) ||
                    categoria.getNomeGrupo().trim().toUpperCase()
                            .contains(nome.trim().toUpperCase())) {
                return categoria.getId();
            }
        }
        return 0;
    }

    /**
     * Returns a random id from the default categories whose group description equals nome ignoring
     * case. The catalog is built with the signed-in user's uid, so a current FirebaseAuth user is
     * required. If no group matches, idList is empty and random.nextInt(0) throws
     * IllegalArgumentException.
     */
    public static int getIdFromNameGroup(String nome) {
        int id = 0;
        int idNow;
        List<Integer> idList = new ArrayList<>();
        Random random = new Random();

        List<Categoria> categorias = getCategoriasList(FirebaseAuth.getInstance().getCurrentUser().getUid());
        for (Categoria cat: categorias) {
            if (cat.getNomeGrupo().equalsIgnoreCase(nome)) {
                idList.add(cat.getId());
            }
        }
        // idNow is always drawn from idList, so the contains test passes and the loop ends after
        // one pass with id equal to idNow.
        do {
            idNow = idList.get(random.nextInt(idList.size()));
            if (idList.contains(idNow)) {
                id = idNow;
            }
        } while (id != idNow);

        return id;
    }

    /**
     * Returns a new list of the same 38 colors, in the same order, as getColorArray.
     */
    public static List<Integer> getListColor(Context context) {
        List<Integer> colors = new ArrayList<>();

        colors.add(context.getResources().getColor(R.color.blue));
        colors.add(context.getResources().getColor(R.color.darkred));
        colors.add(context.getResources().getColor(R.color.purple));
        colors.add(context.getResources().getColor(R.color.green));
        colors.add(context.getResources().getColor(R.color.darkorange));
        colors.add(context.getResources().getColor(R.color.btn_background));
        colors.add(context.getResources().getColor(R.color.orange));
        colors.add(context.getResources().getColor(R.color.red));
        colors.add(context.getResources().getColor(R.color.darkblue));
        colors.add(context.getResources().getColor(R.color.darkpurple));
        colors.add(context.getResources().getColor(R.color.darkgreen));
        colors.add(context.getResources().getColor(R.color.top_main_menu));
        colors.add(context.getResources().getColor(R.color.top_main_menu30));
        colors.add(context.getResources().getColor(R.color.from));
        colors.add(context.getResources().getColor(R.color.subject));
        colors.add(context.getResources().getColor(R.color.timestamp));
        colors.add(context.getResources().getColor(R.color.message));
        colors.add(context.getResources().getColor(R.color.red_accent));
        colors.add(context.getResources().getColor(R.color.green_organizze));
        colors.add(context.getResources().getColor(R.color.green_accent));
        colors.add(context.getResources().getColor(R.color.com_facebook_button_like_background_color_selected));
        colors.add(context.getResources().getColor(R.color.blue_grey_600));
        colors.add(context.getResources().getColor(R.color.transactions_overdue));
        colors.add(context.getResources().getColor(R.color.teal_a700));
        colors.add(context.getResources().getColor(R.color.settings_text));
        colors.add(context.getResources().getColor(R.color.wallet_bright_foreground_holo_light));
        colors.add(context.getResources().getColor(R.color.tertiary_text_material_light));
        colors.add(context.getResources().getColor(R.color.sticky_item_text));
        colors.add(context.getResources().getColor(R.color.red_100));
        colors.add(context.getResources().getColor(R.color.pn_blue_dark));
        colors.add(context.getResources().getColor(R.color.orange_800));
        colors.add(context.getResources().getColor(R.color.premium_color));
        colors.add(context.getResources().getColor(R.color.chart_background));
        colors.add(context.getResources().getColor(R.color.premium_arrow_up));
        colors.add(context.getResources().getColor(R.color.chart_accent));
        colors.add(context.getResources().getColor(R.color.premium_lock_popup_number));
        colors.add(context.getResources().getColor(R.color.premium_text));
        colors.add(context.getResources().getColor(R.color.amber_700));

        return colors;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("id", id);
        result.put("uid", uid);
        result.put("nome", nome);
        result.put("nomeGrupo", nomeGrupo);

        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the Parcel constructor's reads, and any field added here
        // needs a read at the same position there.
        dest.writeInt(id);
        dest.writeString(nome);
        dest.writeString(nomeGrupo);
        dest.writeInt(gruposEnum == null ? -1 : gruposEnum.ordinal());
    }
}
