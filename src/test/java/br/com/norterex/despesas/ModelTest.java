/*
 * Exercises the model classes without a screen. It covers category-id lookup and its fallback, the
 * Status-to-int converter and its effect through Room, Parcel round trips of Transacao and
 * Categoria, and category lookups by name or by group. copia writes an object to a fresh Parcel,
 * rewinds it and rebuilds it with the given CREATOR, so each parcel test compares what survives
 * the round trip.
 */
package br.com.norterex.despesas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.norterex.despesas.model.Categoria;
import br.com.norterex.despesas.model.CategoryIDEnum;
import br.com.norterex.despesas.model.GruposCategoriaEnum;
import br.com.norterex.despesas.model.Status;
import br.com.norterex.despesas.model.StatusConverter;
import br.com.norterex.despesas.model.Transacao;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The model's rules. */
public class ModelTest extends AppTest {

    private static <T extends Parcelable> T copia(T original, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        original.writeToParcel(parcel, 0);
        // Rewinds to the start after writing. Without this, createFromParcel would read from the
        // end of the data.
        parcel.setDataPosition(0);
        T copia = creator.createFromParcel(parcel);
        parcel.recycle();
        return copia;
    }

    @Test
    public void categoryIdDesconhecidoViraManual() {
        assertEquals(CategoryIDEnum.JUROS, CategoryIDEnum.get(2195));
        assertEquals(CategoryIDEnum.EMPRESTIMO, CategoryIDEnum.get(37));
        // Both 0 and 999 fall back to MANUAL. Only known ids map to their own constant.
        assertEquals(CategoryIDEnum.MANUAL, CategoryIDEnum.get(0));
        assertEquals(CategoryIDEnum.MANUAL, CategoryIDEnum.get(999));
    }

    @Test
    public void statusGuardaOOrdinalOuMenosUmParaNulo() {
        // null is stored as -1 and -1 reads back as null. INATIVO has ordinal 1, so it is stored
        // as 1.
        assertEquals(-1, StatusConverter.statusToInt(null));
        assertNull(StatusConverter.fromInt(-1));
        assertEquals(1, StatusConverter.statusToInt(Status.INATIVO));
        assertEquals(Status.INATIVO, StatusConverter.fromInt(1));

        // And so in Room.
        Transacao t = new Transacao("u1", "Feira", "30.00", "despesa", "02/02/25", null, "Mercado");
        t.setKey("k1");
        repositorio.insert(t);
        espera(() -> repositorio.findByKey("k1") != null);
        // A row inserted with a null status still reads back with a null status, so the -1 mapping
        // holds through Room too.
        assertNull(repositorio.findByKey("k1").getStatus());
    }

    @Test
    public void transacaoAtravessaOParcelMenosOId() {
        Transacao t = new Transacao("u1", "Feira", "1,234.56", "despesa", "02/02/25", Status.INATIVO, "Mercado");
        t.setId(7);
        t.setKey("k1");
        // Every field that toMap exposes is set to a non-default value, so any field the parcel
        // drops shows up in the map comparison.
        t.setFlagPagamento(1);
        t.setFlagAlarme(1);
        t.setFlagParcela(1);
        t.setParcela(3);
        t.setNumeroParcela("2/3");
        t.setIdParcela("k0_parcela");
        Transacao c = copia(t, Transacao.CREATOR);
        assertEquals(t.toMap(), c.toMap());
        // The id is not parcelled, so the copy keeps the int default 0 instead of 7.
        assertEquals(0, c.getId());

        t.setStatus(null);
        // A null status also comes back as null.
        assertNull(copia(t, Transacao.CREATOR).getStatus());
    }

    @Test
    public void categoriaAtravessaOParcelSoComIdNomeGrupoEEnum() {
        Categoria c = new Categoria(10, "Mercado", "Gastos", "u1");
        c.setKey("k1");
        c.setGruposEnum(GruposCategoriaEnum.Gastos);
        Categoria copia = copia(c, Categoria.CREATOR);
        assertEquals(10, copia.getId());
        assertEquals("Mercado", copia.getNome());
        assertEquals("Gastos", copia.getNomeGrupo());
        assertEquals(GruposCategoriaEnum.Gastos, copia.getGruposEnum());
        // Only id, name, group name and group enum cross the parcel. uid and key come back null
        // even though both were set.
        assertNull(copia.getUid());
        assertNull(copia.getDataHora());
        assertNull(copia.getUid_Categoria());
        assertNull(copia.getKey());

        c.setGruposEnum(null);
        assertNull(copia(c, Categoria.CREATOR).getGruposEnum());
    }

    @Test
    public void idDaCategoriaPeloNomeOuPeloGrupo() {
        List<Categoria> categorias = Categoria.getCategoriasList("u1");
        assertEquals(10, Categoria.getIdCategoriaPorNome("mercado", categorias));
        // The whole name: "Juros de cartão" (26) comes first in the list but is not "Juros".
        assertEquals(2195, Categoria.getIdCategoriaPorNome("Juros", categorias));
        // The lookup ignores case and surrounding spaces (" gastos " finds 5), and an unknown name
        // gives 0.
        assertEquals(5, Categoria.getIdCategoriaPorNome(" gastos ", categorias));
        assertEquals(0, Categoria.getIdCategoriaPorNome("Inexistente", categorias));

        // By group: a random category of that group.
        entra();
        // The group pick is random, so twenty draws must all land on ids 32 to 35 before the test
        // trusts the filter.
        for (int i = 0; i < 20; i++) {
            assertTrue(Arrays.asList(32, 33, 34, 35).contains(Categoria.getIdFromNameGroup("lançamento")));
        }
    }
}
