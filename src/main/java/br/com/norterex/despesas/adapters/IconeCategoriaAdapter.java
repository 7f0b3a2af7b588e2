/*
 * Supplies a spinner-style widget with category icons, using the same single-image layout for the
 * closed view and the dropdown. Each IconeCategoria is mapped to a drawable through
 * Categoria.getIconDrawable on its id, and getItemId reports that same id.
 */
package br.com.norterex.despesas.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import br.com.norterex.despesas.R;
import br.com.norterex.despesas.model.Categoria;
import br.com.norterex.despesas.model.IconeCategoria;

import java.util.ArrayList;

public class IconeCategoriaAdapter extends BaseAdapter {
    Context context;
    /**
     * Raw ArrayList, so getCustomView and getItemId cast each element back to IconeCategoria.
     */
    ArrayList items;
    LayoutInflater inflater;

    public IconeCategoriaAdapter(Context context, ArrayList<IconeCategoria> items) {

        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        if (items != null)
            return items.size();
        return 0;
    }

    public View getCustomView(int i, View view, ViewGroup viewgroup) {

        // Inflates a new view on every call; the recycled view passed in is not reused.
        view = inflater.inflate(R.layout.item_icone_categoria, viewgroup, false);

        IconeCategoria icone =(IconeCategoria)  items.get(i);

        ImageView icon = view.findViewById(R.id.icon);
        icon.setImageResource(Categoria.getIconDrawable(icone.getId()));

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The item's own id is returned, not its position.
        return ((IconeCategoria)items.get(i)).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        return getCustomView(i, view, viewgroup);

    }
}
