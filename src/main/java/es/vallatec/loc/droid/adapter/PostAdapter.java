/*
 * Shows a wall of posts in a list view. Each Post is drawn either as a post row or, when it is a
 * paginator entry, as a "next page" row with a spinner. getView reuses rows through a ViewHolder
 * kept in the view's tag. It resets colours and click listeners on every call, so a recycled row
 * keeps no behaviour from its previous post. Taps on the author, the reply counter or an activity
 * line open Profile, RespuestaActivity, TrackActivity or EventActivity with ids taken from the
 * post. update and updatePaginator append a new page after dropping the current last entry, and
 * images go through an ImageLoader created with the adapter.
 */
package es.vallatec.loc.droid.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import es.vallatec.loc.droid.activity.EventActivity;
import es.vallatec.loc.droid.activity.Profile;
import es.vallatec.loc.droid.activity.R;
import es.vallatec.loc.droid.activity.RespuestaActivity;
import es.vallatec.loc.droid.activity.TrackActivity;
import es.vallatec.loc.droid.bean.Post;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class PostAdapter extends BaseAdapter implements OnClickListener{

	private Activity mActivity;

	/**
	 * This field is static, so every adapter shares one inflater, and each new adapter replaces it
	 * with one taken from its own activity.
	 */
	private static LayoutInflater inflater=null;
	public static String pathGestorDoc = "http://www.docs-host.example/gestorDoc/";
	
	//list<posts>
	private List<Post> listPost;
    /**
     * One loader is created per adapter, and getView uses it for both the author picture and the
     * post photo.
     */
    public ImageLoader imageLoader; 

    //Constructor
	public PostAdapter(Activity c, List<Post> listPost) {
		
		this.mActivity = c;
		this.listPost = listPost;
		inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=new ImageLoader(c);
	}
	public int getCount() {
		return listPost.size();
	}

	public Object getItem(int position) {
		return listPost.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		ViewHolder holder;
		final Post entry = (Post) this.listPost.get(position);

		//Cogemos la vista (si existe) 
		if( convertView == null ){
			// On first use, the row's views are looked up once and stored in a ViewHolder set as
			// the view's tag. Later calls read them back from the tag instead of searching again.
			vi = inflater.inflate(R.layout.listpost_row, null);
			holder = new ViewHolder();
            holder.nameUsuario=(TextView)vi.findViewById(R.id.nameUser);
            holder.imageViewUsuario=(ImageView)vi.findViewById(R.id.imguser);
            holder.fecha=(TextView)vi.findViewById(R.id.fecha);
            holder.numRespuestas=(TextView)vi.findViewById(R.id.numRespuestas);
            holder.textcoment=(TextView)vi.findViewById(R.id.texto);
            // Saves the text's original colour list, so later calls can undo the highlight applied
            // to route and event lines.
            holder.textcomentColors=holder.textcoment.getTextColors();
            holder.divimgpost=(LinearLayout)vi.findViewById(R.id.divimgpost);
            holder.imgpost=(ImageView)vi.findViewById(R.id.imgpost);
            
           
            vi.setTag(holder);
            convertView = vi;
        }
        else
            holder=(ViewHolder)vi.getTag();
			

		
				// Paginator entries and posts share one row layout, so each branch shows its own
				// part and hides the other.
				if(entry.isPaginator()){
					/**Es Siguiente**/
		
					//Obtengo la vista y la visualizo
					LinearLayout layoutPaginator = (LinearLayout) convertView.findViewById(R.id.layoutPaginator);
					layoutPaginator.setVisibility(View.VISIBLE);
					
					//Ocultamos la vista del post
					LinearLayout layoutComentario = (LinearLayout) convertView.findViewById(R.id.layoutPost);
					layoutComentario.setVisibility(View.GONE);
					
					// A paginator at position 0 means the list holds nothing else, so the spinner
					// is hidden and the "no results" string is shown. At any other position, such
					// as 12, the spinner and the "next" string appear.
					if(position == 0 || listPost.size() == position ){
						
						ProgressBar image = (ProgressBar) convertView.findViewById(R.id.imgSync);
						image.setVisibility(View.GONE);
						
						TextView textSiguiente = (TextView) convertView.findViewById(R.id.textSiguiente);
						textSiguiente.setText(convertView.getContext().getString(R.string.noresult));
						
					}else{
						
						ProgressBar image = (ProgressBar) convertView.findViewById(R.id.imgSync);
						image.setVisibility(View.VISIBLE);
						
						TextView textSiguiente = (TextView) convertView.findViewById(R.id.textSiguiente);
						textSiguiente.setText(convertView.getContext().getString(R.string.siguiente));
					}
				}else{
				
					//Ponemos la vista del post
					LinearLayout layoutComentario = (LinearLayout) convertView.findViewById(R.id.layoutPost);
					layoutComentario.setVisibility(View.VISIBLE);
		
					//Ocultamos la vista de paginator
					LinearLayout layoutPaginator = (LinearLayout) convertView.findViewById(R.id.layoutPaginator);
					layoutPaginator.setVisibility(View.GONE);
	
					//Obtenemos el nombre del usuario
					holder.imageViewUsuario.setTag(listPost.get(position).getAutorImage());
					String nameuser = "";
					if(listPost.get(position).getAutor()!=null){
						nameuser = listPost.get(position).getAutor();
					}
					holder.nameUsuario.setText(nameuser);
					holder.textcoment.setText(listPost.get(position).getTexto());
					holder.fecha.setText(String.valueOf(listPost.get(position).getFecha()));
					holder.numRespuestas.setText(String.valueOf(listPost.get(position).getFecha()));
					holder.numRespuestas.setText(String.valueOf(listPost.get(position).getNumRespuestas()));
					
					//Con esto indicamos que cuando se pulse sobre el nombre del usuario, se abrira su perfil
					holder.nameUsuario.setOnClickListener(new OnClickListener() {   
				                // The post is read again by index at click time, so the tap opens
				                // whatever post sits at that position when it is tapped.
				                public void onClick(View v) {
				                        Intent intent = new Intent(mActivity,Profile.class);
				                        Bundle bundle = new Bundle();
				                        //Parametro usuario
										bundle.putString("userId", listPost.get(position).getLinkAutor());

										intent.putExtras(bundle);
										
										mActivity.startActivity(intent);
				                }
				         });
					
					//Con esto indicamos que cuando se pulse sobre el contador, se abrira el comentario
					holder.numRespuestas.setOnClickListener(null);
					holder.numRespuestas.setClickable(false);
					// The listener was cleared just above because a recycled row may still hold
					// one from a post that had replies. It is attached again only when this post's
					// reply count is above zero.
					if(listPost.get(position).getNumRespuestas() > 0){
						holder.numRespuestas.setOnClickListener(new OnClickListener() {   
					                public void onClick(View v) {
					                        Intent intent = new Intent(mActivity,RespuestaActivity.class);
					                        Bundle bundle = new Bundle();
					                        //Parametro idPostPadre
											bundle.putString("idPostPadre",  listPost.get(position).getId());
					                        //Parametro muro
											bundle.putString("idPropietarioMuro",  listPost.get(position).getPropietarioMuro());

											intent.putExtras(bundle);
											
											mActivity.startActivity(intent);
					                }
					         });
					}
					
					//Comprobamos si se trata de un evento o una ruta
					holder.textcoment.setTextColor(holder.textcomentColors);
					// Together with the colour reset above, this removes any highlight or listener
					// left by a route or event line that the row showed earlier.
					holder.textcoment.setOnClickListener(null);
					holder.textcoment.setClickable(false);
					// Type "1" rewrites the text as an added route and opens TrackActivity with
					// idKey passed as "idRuta". Type "2" rewrites it as an added event and opens
					// EventActivity with idKey passed as "eventId". Any other type keeps the plain
					// post text, the default colour and no click action.
					if(("1").equals(listPost.get(position).getTipoActualidadOperacion()) || ("2").equals(listPost.get(position).getTipoActualidadOperacion())){
						if(("1").equals(listPost.get(position).getTipoActualidadOperacion())){
							holder.textcoment.setText(" ha añadido la ruta "+ listPost.get(position).getTexto());
							holder.textcoment.setTextColor(Color.parseColor("#ff33b5e5"));
							
							holder.textcoment.setOnClickListener(new OnClickListener() {   
				                public void onClick(View v) {
				                        Intent intent = new Intent(mActivity,TrackActivity.class);
				                        
				                        //we create the parameter
				                        Bundle bundle = new Bundle();
				                        //Parametro idRuta
										bundle.putString("idRuta", listPost.get(position).getIdKey());

										intent.putExtras(bundle);

										mActivity.startActivity(intent);
									}
								});
							
						}else if(("2").equals(listPost.get(position).getTipoActualidadOperacion())){
							holder.textcoment.setText(" ha añadido un evento "+ listPost.get(position).getTexto());
							holder.textcoment.setTextColor(Color.parseColor("#ff33b5e5"));
							
							holder.textcoment.setOnClickListener(new OnClickListener() {   
				                public void onClick(View v) {
				                        Intent intent = new Intent(mActivity,EventActivity.class);
				                        //we create the parameter
				                        Bundle bundle = new Bundle();
				                        //Parametro idEvento
										bundle.putString("eventId", listPost.get(position).getIdKey());
										
										intent.putExtras(bundle);
										mActivity.startActivity(intent);
				                }
				         });
						}
					}
					// setting the image view
		            imageLoader.DisplayImage(listPost.get(position).getAutorImage(), mActivity, holder.imageViewUsuario);

		            //Si hay imagen en el post la mostramos, sino la ocultamos
		            if(listPost.get(position).getUrlPhoto() !=null &&   !"".equals(listPost.get(position).getUrlPhoto()) && !"null".equals(listPost.get(position).getUrlPhoto())){
		            	
		            	// Reached only when the photo URL is non-null, non-empty and not the
		            	// literal text "null". The view is tagged with the URL and loaded with the
		            	// "preview" argument; otherwise the photo block is hidden.
		            	holder.divimgpost.setVisibility(View.VISIBLE);
						holder.imgpost.setTag(listPost.get(position).getUrlPhoto());
			            imageLoader.DisplayImage(listPost.get(position).getUrlPhoto(), mActivity, holder.imgpost,"preview");//Load the regular image.
		            }else{
		            	holder.divimgpost.setVisibility(View.GONE);
		            }

				}	
		   return vi;
	}

	/**
	 * Expects the clicked view's tag to be a Post. It removes that post from the list and asks the
	 * list view to redraw.
	 */
	public void onClick(View view) {
		Post entry = (Post) view.getTag();
		listPost.remove(entry);
		notifyDataSetChanged();
	}
	
	/**
	 * Drops the current last entry before appending the new page. For example, [a, b, c] with [d,
	 * e] becomes [a, b, d, e]. On an empty list nothing is removed.
	 */
	public void update(List<Post> listaPostTemp){
		if(listPost!=null && listPost.size() > 0){
			listPost.remove(listPost.size()-1);
		}
		listPost.addAll(listaPostTemp);
	}
	
	public void updateRutasUser(List<Post> listaPostTemp){
		// Replaces the list reference itself rather than its contents, and does not notify the
		// list view.
		listPost = listaPostTemp;
	}
	
	/**
	 * Fetches the image over HttpURLConnection on the calling thread and sets the decoded bitmap
	 * on the view. The stream and the connection are closed in finally blocks. An IOException is
	 * caught and leaves the view unchanged.
	 */
	protected void downloadFile(final String imageHttpAddress, final ImageView imageView) {
		URL imageUrl = null;
	    Bitmap imageBitmap = null;
	    try
	    {
	        imageUrl = new URL(imageHttpAddress);
	        HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
	        try {
	            conn.connect();
	            InputStream in = conn.getInputStream();
	            try {
	                imageBitmap = BitmapFactory.decodeStream(in);
	            } finally {
	                in.close();
	            }
	            imageView.setImageBitmap(imageBitmap);
	        } finally {
	            conn.disconnect();
	        }
	    }
	    catch (IOException ex){ }
	    
	}
	
	/**
	 * Follows the same steps as update: it removes the last entry, if there is one, then appends
	 * the new posts.
	 */
	public void updatePaginator(List<Post> listPostTemp) {
		if(listPost!=null && listPost.size() > 0){
			listPost.remove(listPost.size()-1);
		}
		this.listPost.addAll(listPostTemp);
	}
	
	
	
	/**
	 * Holds the views of one post row, so getView finds them without repeated lookups.
	 * textcomentColors keeps the text's original colours for resetting.
	 */
	public static class ViewHolder {

		public TextView nameUsuario;
		public ImageView imageViewUsuario;
		public TextView fecha;
		public TextView numRespuestas;
		public TextView textcoment;
		public ColorStateList textcomentColors;
		public LinearLayout divimgpost;
		public ImageView imgpost;

	}

}
