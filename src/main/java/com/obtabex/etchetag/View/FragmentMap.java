package com.obtabex.etchetag.View;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.obtabex.etchetag.Model.ClassUsager;
import com.obtabex.etchetag.Model.ClassUsagerDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Tasks.RetrieveDrivingDirectionAsyncTask;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.GoogleMapDirectionJSONParser;
import com.obtabex.etchetag.Utils.GoogleMapDirectionRoute;
import com.obtabex.etchetag.View.Adapters.AdapterMapSpinner;

import java.util.ArrayList;
import java.util.List;

public class FragmentMap extends Fragment implements GoogleMap.OnMyLocationChangeListener, RetrieveDrivingDirectionAsyncTask.OnRetrieveDrivingDirectionTaskCompletedListener, AdapterView.OnItemSelectedListener
{
    //-----------------------------------------------------------------------------------
    //------------------------------- Constantes -----------------------------------------
    //-----------------------------------------------------------------------------------

    private static final String LOG_TAG = FragmentMap.class.getSimpleName();
    private static final String GOOGLE_MAP_API_STRING = "com.google.android.maps.v2.API_KEY";
    /**
     * The current position must move more than this many metres before a new route is requested.
     */
    private static final float MIN_DISTANCE_FOR_TRACK_COMPUTE = 300; //300 mètres

    //-----------------------------------------------------------------------------------
    //------------------------------- Attributs -------------------------------------------
    //-----------------------------------------------------------------------------------

    // Constantes
    public static final String CLE_CLE_USAGER = "cleUsager";
    public static final String CLE_ID_USAGER_SERVEUR = "idUsagerServeur";
    public static final String CLE_MODE_NAVIGATION = "modeNavigation";
    /**
     * This hides the mode spinner and the info panel and never draws a track. Only the destination
     * marker is shown.
     */
    public static final int MODE_NO_NAVIGATION = 0;
    public static final int MODE_DRIVING = 1;
    public static final int MODE_BICYCLING = 2;
    public static final int MODE_TRANSIT = 3;
    public static final int MODE_WALKING = 4;
    // Paramètres
    private int fragmentLevel = -1;
    private String cleUsager = null;
    /**
     * Zero means absent. onCreateView closes the fragment when this is 0 or less.
     */
    private Long idUsagerServeur = 0L;
    private LatLng currentLatLng = null;
    private LatLng destinationLatLng = null;
    private LatLng destinationLatLngFounded = null;
    private String destinationAddress = null;
    private String destinationLibelle = null;
    /**
     * Driving applies when the parameters carry no navigation mode.
     */
    private int navigationMode = MODE_DRIVING;
    // Directives Google
    private String googleMapDirectionStatus;
    private GoogleMapDirectionRoute googleMapDirectionRoute;
    // Graphique
    private MapView mapView;
 	private GoogleMap map;
    private Button btTitle;
    private Spinner spModeNavigation;
    private Marker destinationMarker;
    private Polyline trackPolyline;
    private LinearLayout infoArea;
    private TextView tvStatus, tvTotalDistance, tvTotalDuration;
    private AdapterMapSpinner spinnerAdapter;

    //Composants non graphique
    private boolean isComputingTrack = false; //est ce qu'on est dans l'état "calcul de la trajectoire en cours"
    private boolean cameraInitialized = false; // est ce que l'orientation de la carte/camera est déjà initialisée (via boundMapToTrack p.ex)


    //-----------------------------------------------------------------------------------
    //------------------------------- Cycle de vie de la page -------------------------------
    //-----------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        // Instantiation de la vue
        final View rootView = inflater.inflate(R.layout.fragment_map, container, false);

        // On initialise les paramètres si ils existent
        Bundle objectBundle;
        // On tablets the parameters come from the fragment arguments. On phones they come from the
        // hosting activity's intent extras.
        if (ActivityUtility.isTablet(getActivity()))
        {
            objectBundle = this.getArguments();
        }
        else
        {
            objectBundle = getActivity().getIntent().getExtras();
        }
        if (objectBundle != null)
        {
            if (objectBundle.containsKey("fragment_level"))
                this.fragmentLevel = objectBundle.getInt("fragment_level");
            if (objectBundle.containsKey(CLE_CLE_USAGER))
                this.cleUsager = objectBundle.getString(CLE_CLE_USAGER);
            if (objectBundle.containsKey(CLE_ID_USAGER_SERVEUR))
                this.idUsagerServeur = objectBundle.getLong(CLE_ID_USAGER_SERVEUR);
            if (objectBundle.containsKey(CLE_MODE_NAVIGATION))
                this.navigationMode = objectBundle.getInt(CLE_MODE_NAVIGATION);
        }
        // Without both identifiers, the fragment closes itself and returns the bare inflated view.
        // Every later method guards against the null map and widgets this leaves behind.
        if (this.cleUsager == null || this.cleUsager.length() <= 0 || this.idUsagerServeur == null || this.idUsagerServeur <= 0)
        {
            // On ferme le fragment si la clé usager ou l'identifiant serveur n'est pas renseigné
            ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), this.fragmentLevel, this.fragmentLevel);
            return rootView;
        }

        // Récuperation de la position destination
        retrieveDestinationPosition();

        //Récupération des éléments graphiques
        retrieveGraphicalElements(rootView);

        //Initialisation des listeners sur les zones cliquables
        initListeners();

        //Initialisation de la map
        initMap();

        //Premier appel au tracé
        refreshTrack();

        //Dimensionnement de la vue
        ActivityUtility.setFragmentRootViewWidth(rootView, getActivity(), 1);

        // Retour de la vue finale
        return rootView;
    }

    /**
     * Méthode de récupération des éléments graphiques
     */
    private void retrieveGraphicalElements(View rootView)
    {
        //Récupérer les éléments graphiques
        mapView = (MapView) rootView.findViewById(R.id.map);
        btTitle = (Button) rootView.findViewById(R.id.btTitle);
        tvTotalDistance = (TextView) rootView.findViewById(R.id.tvTotalDistance);
        tvTotalDuration = (TextView) rootView.findViewById(R.id.tvTotalDuration);
        tvStatus = (TextView) rootView.findViewById(R.id.tvStatus);
        infoArea = (LinearLayout) rootView.findViewById(R.id.infoArea);
        spModeNavigation  = (Spinner) rootView.findViewById(R.id.spinModeNavigation);
    }

    /**
     * Méthode de récupération de la destination (paramètre)
     */
    private void retrieveDestinationPosition()
    {
        ClassUsager usager = null;

        // On recupère l'usager sélectionné dans la liste en base de données locale
        if (this.idUsagerServeur != null && this.idUsagerServeur > 0)
        {
            ClassUsagerDataSource cuds = new ClassUsagerDataSource();
            // The data source is opened only for this single lookup and closed right after.
            cuds.open();
            usager = cuds.getUsagerByIdUsagerServeur(this.idUsagerServeur);
            cuds.close();
        }

        // Si aucun usager n'a été retrouvé, on devrait pas etre la
        if (usager == null)
            return;

        // Récupération de  la position LatLng de destination
        this.destinationLatLng = new LatLng(usager.getLatitude().floatValue(), usager.getLongitude().floatValue());

        // Récupération de l'adresse commplète
        String adresse = usager.getGoogleSearchAdresse();
        String ville = (usager.getVille() == null) ? "" : usager.getVille();
        String codePostal = (usager.getCodePostal() == null) ? "" :  usager.getCodePostal();
        // A null city or postcode becomes an empty string, so the result can contain double
        // spaces. It is at least two characters long, so isDestinationAdressAvailable is true
        // whenever a usager was found.
        this.destinationAddress = adresse+" "+codePostal+" "+ville;

        // Récupération du libelle bénéficiaire
        this.destinationLibelle = usager.getNomPrenomLibelle();
    }


    /**
     * retourne true si les coordonnées d'arrivée sont remplies
     */
    private boolean isDestinationLatLngAvailable()
    {
        // A point at exactly latitude 0 and longitude 0 counts as missing, the same as null.
        if (this.destinationLatLng == null || (this.destinationLatLng.latitude == 0 && this.destinationLatLng.longitude == 0 ))
            return false;
        return true;
    }

    /**
     * retourne true si les coordonnées de départ sont remplies
     * @return
     */
    private boolean isDepartureLatLngAvailable()
    {
        // Same rule as for the destination: null or 0,0 means no departure.
        if (this.currentLatLng == null || (this.currentLatLng.latitude == 0 && this.currentLatLng.longitude == 0))
            return false;

        return true;
    }

    /**
     * retourne true si l'adresse d'arrivée est remplie
     */
    private boolean isDestinationAdressAvailable()
    {
        if (this.destinationAddress == null || this.destinationAddress.length() <= 0)
            return false;
        return true;
    }

    /**
     * Permet d'appliquer le bon zoom et de centrer sur la position indiqué
     * @param newPosition
     * @param zoom
     */
    private void changeMapToPosition(LatLng newPosition, int zoom)
    {
        if (this.map == null)
            return;

        if (newPosition == null)
            return;

        CameraUpdate cameraUpdate = CameraUpdateFactory .newLatLngZoom(newPosition, zoom);
        this.map.moveCamera(cameraUpdate);
        // Any camera move marks the camera as set, which stops both automatic framings.
        this.cameraInitialized = true;
    }

    /**
     * Permet d'appliquer le bon zoom et de centrer la carte pour que les coordonnées soient toutes visibles
     * @param newBound
     * @param padding
     */
    private void changeMapToBound(LatLngBounds newBound, int padding)
    {
        if (this.map == null)
            return;

        if (newBound == null)
            return;

        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(newBound, padding);
        this.map.moveCamera(cameraUpdate);
        this.cameraInitialized = true;
    }

    /**
     * permet de centrer la map et d'appliquer le zoom sur la distination uniquement
     */
    private void changeMapPositionToDestination()
    {
        if (this.map == null)
            return;

        if (this.isDestinationLatLngAvailable())
        {
            LatLng destination = new LatLng( this.destinationLatLng.latitude,  this.destinationLatLng.longitude );
            // Zoom level 10 is used when only the destination is known.
            this.changeMapToPosition(destination, 10);
        }
        else if(this.destinationLatLngFounded != null)
        {
            this.changeMapToPosition(this.destinationLatLngFounded, 10);
        }
    }


    /**
     * permet de centrer la map et d'appliquer le zoom sur la zone où se situe le trajet
     */
    private void boundMapToTrack()
    {
        if (this.map == null)
            return;

        //Si on n'a pas d'origine, on zoom sur la distination
        if (!this.isDepartureLatLngAvailable())
        {
            this.changeMapPositionToDestination();
            return;
        }

        //ajout des points voulu via le builder
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        boundsBuilder.include(this.currentLatLng);
        if (this.isDestinationLatLngAvailable())
        {
            boundsBuilder.include(this.destinationLatLng);
            // The padding is 20 pixels on each side, so both endpoints stay clear of the map's
            // edges.
            this.changeMapToBound(boundsBuilder.build(), 20);
        }
        else if(this.destinationLatLngFounded != null)
        {
            boundsBuilder.include(this.destinationLatLngFounded);
            this.changeMapToBound(boundsBuilder.build(), 20);
        }
        else
        {
            Log.v("etchetag", LOG_TAG + " / " + "boundMapToTrack : No destination found --> no camera change");
        }
    }



    /**
     * Initialisation de la map
     */
    private void initMap()
    {
        //initialisation  de la map uniquement si l'objet a été créé
        if (this.mapView == null)
            return;

        //Initialisation de la carte
        this.mapView.onCreate(null);
        this.map = this.mapView.getMap();
        if (this.map == null)
            return;

        //Paramer la carte pour le nvigation
        map.getUiSettings().setMyLocationButtonEnabled(true);
        // This requires the location permission to be granted already. It also drives
        // onMyLocationChange, which feeds every recomputation.
        map.setMyLocationEnabled(true);
        map.setOnMyLocationChangeListener(this);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        try
        {
            // This runs before refreshTrack, which relies on BitmapDescriptorFactory for the
            // marker icon.
            MapsInitializer.initialize(this.getActivity());

        } catch( Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * initialisation des listeners sur les zone cliquables
     */
    private void initListeners()
    {
        //Au clic sur le titre, on veut fermer le panneau
        if (this.btTitle != null)
        {
            // Listener pour la fermeture du panneau
            this.btTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(),fragmentLevel, fragmentLevel);
                }
            });
        }

        if (this.spModeNavigation != null)
        {
            if (navigationMode != MODE_NO_NAVIGATION) {
                // These labels must match the strings compared in onItemSelected exactly. A
                // changed label would silently select nothing.
                this.spinnerAdapter = new AdapterMapSpinner(this.getActivity(), R.id.map_spinner_text, new String[]{"Voiture", "Vélo", "Transports", "A pied"});
                this.spModeNavigation.setAdapter(this.spinnerAdapter);
                int initialPosition = (navigationMode == MODE_BICYCLING) ? 1 : (navigationMode == MODE_TRANSIT) ? 2 : (navigationMode == MODE_WALKING) ? 3 : 0;
                this.spModeNavigation.setSelection(initialPosition);
                this.spModeNavigation.setOnItemSelectedListener(this);
            }
            else {
                this.spModeNavigation.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Méthode principale permettant le calcul le dessin ou la mise en forme du chemin
     */
    private void refreshTrack()
    {
        if (this.map == null)
            return;

        Activity parentActivity = getActivity();
        if (parentActivity == null)
            return;

        // Gestion de la destination
        boolean bDestinationAvailable = false;
        // Stored coordinates take priority, and the position found by the route is the fallback.
        LatLng currentDestinationLatLng = null;
        if (this.isDestinationLatLngAvailable())
            currentDestinationLatLng = this.destinationLatLng;
        else
            currentDestinationLatLng = this.destinationLatLngFounded;

        if (currentDestinationLatLng != null)
        {
            String destinationTitle = "Adresse bénéficiaire";
            String destinationSnippet = "-";
            if (this.destinationLibelle != null && this.destinationLibelle.length() > 0)
                destinationTitle = this.destinationLibelle;
            if (this.destinationAddress != null)
                destinationSnippet = this.destinationAddress;

            // Soit on crée le marqueur pour la première fois, sinon on le déplace de façon simple
            if (this.destinationMarker == null)
            {
                MarkerOptions marker = new MarkerOptions();
                marker.icon( BitmapDescriptorFactory.fromResource(R.drawable.beneficiaire_marker));
                marker.position(currentDestinationLatLng);
                marker.title(destinationTitle);
                marker.snippet(destinationSnippet);
                this.destinationMarker = this.map.addMarker(marker);
            }
            else
            {
                this.destinationMarker.setPosition(currentDestinationLatLng);
                this.destinationMarker.setTitle(destinationTitle);
                this.destinationMarker.setSnippet(destinationSnippet);
            }

            bDestinationAvailable = true;
        }

        //Gestion de l'orgine / départ
        boolean bDepartAvailable = false;
        // Only null is checked here, not the 0,0 rule of isDepartureLatLngAvailable.
        if (this.currentLatLng != null)
        {
            bDepartAvailable = true;
        }

        //gestion du tracé / trajet
        // On dessine la ligne entre le départ et la destination SI ON SAIT ou sont les deux et si on doit le faire
        if (this.navigationMode != MODE_NO_NAVIGATION && bDepartAvailable && bDestinationAvailable )
        {
            // The line runs from the current position, through Google's route points if any, to
            // the destination marker.
            PolylineOptions rectOptions = new PolylineOptions().width(5);
            rectOptions.add(new LatLng(this.currentLatLng.latitude, this.currentLatLng.longitude));

            //Ajout des coordonnées calculé par google
            if (this.googleMapDirectionRoute != null)
            {
                ArrayList<LatLng> polylinePoints = this.googleMapDirectionRoute.getPolylinePoints();
                if (polylinePoints != null)
                {
                    int directionCount = polylinePoints.size();
                    for (int i=0; i<directionCount; i++ )
                    {
                        rectOptions.add(polylinePoints.get(i));
                    }
                }
                // The planning colour marks a line that follows a computed route. The rose colour
                // marks the fallback straight segment.
                rectOptions.color(parentActivity.getResources().getColor(R.color.planning));
            }
            else
            {
                rectOptions.color(parentActivity.getResources().getColor(R.color.rose));
            }


            // On trace une ligne entre le dernier point et la destination désirée
            rectOptions.add(currentDestinationLatLng);

            if (this.trackPolyline == null)
            {
                //Création de la ligne à partir des options
                this.trackPolyline = this.map.addPolyline(rectOptions);
            }
            else
            {
                // An existing polyline is updated in place, so only one track line ever exists on
                // the map.
                this.trackPolyline.setPoints(rectOptions.getPoints());
                this.trackPolyline.setColor( rectOptions.getColor() );
            }
        }

        // Rafraichissement des informations contexts
        this.refreshTrackInfo();
    }

    /**
     * Permet de mettre à jour les informations du tracé
     */
    public void refreshTrackInfo()
    {
        // On s'assure que les composants principaux sont reconus
        if (this.infoArea == null || this.tvStatus == null || this.tvTotalDistance == null || this.tvTotalDuration == null)
            return;

        // On affiche seulement si l'on veut afficher le tracé / infos ...
        if (this.navigationMode == MODE_NO_NAVIGATION)
        {
            // The texts are cleared as well as hidden, so switching modes later shows no stale
            // values.
            this.infoArea.setVisibility(View.GONE);

            this.tvStatus.setText("");
            this.tvTotalDistance.setText("");
            this.tvTotalDuration.setText("");

            return;
        }
        // sinon on s'assure que le panneau d'infos est affiché
        this.infoArea.setVisibility(View.VISIBLE);

        // Gestion simple d'erreur si la position n'a pas encore été trouvée
        if (this.currentLatLng == null)
        {
            this.tvStatus.setText("Récupération de la position en cours...");
            this.tvTotalDistance.setText("Distance non calculée");
            this.tvTotalDuration.setText("Durée non calculée");

            //on sort de la méthode, on ne fait rien
            return;
        }

        // Gestion simple d'erreur si les informations du trajet n'ont pas ete trouvées
        if (this.googleMapDirectionStatus == null)
        {
            this.tvStatus.setText("Calcul en cours...");
            this.tvTotalDistance.setText("Distance non calculée");
            this.tvTotalDuration.setText("Durée non calculée");

            //on sort de la méthode, on ne fait rien
            return;
        }

        //Enfin, on renseigne les informations : si on a un GoogleMapDirectionRoute non null et que le statut de google est OK
        if (this.googleMapDirectionRoute != null && this.googleMapDirectionStatus.equalsIgnoreCase("OK"))
        {
            this.tvStatus.setText("Chemin trouvé");

            int totalDistance = this.googleMapDirectionRoute.getTotalDistance();
            int totalDuration = this.googleMapDirectionRoute.getTotalDuration();

            //Information sur la distance
            if (this.tvTotalDistance != null)
            {
                if (totalDistance > 0)
                {
                    // Distances from 1000 m up use integer division, so 1999 m shows as "1
                    // kilomètres".
                    if (totalDistance < 1000)
                    {
                        // Distane < 1 kilomètres donc on donne l'information en mètre
                        this.tvTotalDistance.setText("Distance : "+totalDistance+" mètres");
                    }
                    else
                    {
                        // Distance > 1 kilomètre --> on écrit donc la distance en kilomètres
                        this.tvTotalDistance.setText("Distance : "+totalDistance / 1000+" kilomètres");

                    }
                }
                else
                {
                    this.tvTotalDistance.setText("Distance non calculée");
                }
            }

            //Information sur la durée
            if (this.tvTotalDuration != null)
            {
                if (totalDuration > 0)
                {
                    // The total duration is in seconds, as expected by
                    // convertSecondToHHMMSSString.
                    String totalDurationString = DateUtility.convertSecondToHHMMSSString(totalDuration);
                    this.tvTotalDuration.setText("Durée : "+ totalDurationString);
                }
                else
                {
                    this.tvTotalDuration.setText("Durée non calculée");
                }
            }
        }
        else
        {
            // Ce cas est un cas d'erreur ou JSON a mis l'erreur dans le status de la demande ou googleMapDirectionRoute est mise à null

            this.tvStatus.setText("Aucun chemin trouvé");
            this.tvTotalDistance.setText("Distance non calculée");
            this.tvTotalDuration.setText("Durée non calculée");
        }
    }


    //-----------------------------------------------------------------------------------
    //------------------------------- Comportements du systeme -------------------------------------
    //-----------------------------------------------------------------------------------


 	@Override
	public void onResume()
	{
 		// The MapView must receive the fragment's lifecycle calls, or the map does not draw or
 		// release its resources.
 		if (this.mapView != null)
            this.mapView.onResume();
 		super.onResume();
	}

 	@Override
	public void onDestroy()
	{
 		super.onDestroy();
        if (this.mapView != null)
            this.mapView.onDestroy();
	}

 	@Override
	public void onLowMemory()
	{
 		super.onLowMemory();
        if (this.mapView != null)
            this.mapView.onLowMemory();
	}

 	@Override
	public void onPause()
	{
 		super.onPause();
        if (this.mapView != null)
            this.mapView.onPause();
	}


    //-----------------------------------------------------------------------------------
    //------------------------------- Evenements GooglePlay Service  -----------------------------------
    //-----------------------------------------------------------------------------------


	@Override
    public void onMyLocationChange(Location location)
    {
        if (this.map == null)
            return;

        if (location == null)
            return;

        Log.v("etchetag", LOG_TAG + " / " + "onMyLocationChange - Position changed to "+location.getLatitude()+" "+location.getLongitude());

        // On regarde plusieurs situations pour voir si l'on doit recalculer le tracé
        if (this.isComputingTrack)
        {
            //on ne fait rien si l'on est en plein calcul
            Log.v("etchetag", LOG_TAG + " / " + "onMyLocationChange - Already computing trajectory");
            // The position received during a computation is dropped, not stored. The next update
            // is compared against the older stored point.
            return;
        }
        else if (this.needTrackRecomputation(location))
        {
            Log.v("etchetag", LOG_TAG + " / " + "onMyLocationChange - Track recomputation needed");

            // The current position is only stored when a recomputation is triggered. Moves under
            // 300 m leave the line's start at the last point that triggered one. A 250 m move
            // keeps the old start, and a 320 m move replaces it.
            this.currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());

            //dans tous les autres cas (donc si l'on gère juste les points) :  le filtre nous enlève les traitement inconsitent. Attention a ne pas trop diminer la précision)
            this.computeTrack(this.currentLatLng, this.destinationLatLng);
        }
        else
        {
            Log.v("etchetag", LOG_TAG + " / " + "onMyLocationChange - No need to recompute track");
        }

        // Si l'on vient juste d'avoir le premier signal / premier départ ---> on déclenche un changement de placement de la camera par défaut
        if  (this.cameraInitialized == false && this.isDestinationLatLngAvailable())
        {
            // On applique une première fois la bonne zone à la carte UNIQUEMENT si elle ne l'est pas déjà
            this.boundMapToTrack();
        }

        // Quelque soit l'informations : on actualise la carte seulement
        this.refreshTrack();

    }

    /**
     * Methode permettant de savoir si l'on doit recalculer le tracé du trajet
     * La méthode retourne true si l'objet newLocation est différent de l'objet "currentLatLng" stocké en mémoire
     * @param newLocation
     * @return
     */
    private boolean needTrackRecomputation(Location newLocation)
    {
        // on ne fait rien si l'on a pas reçu de nouvelles données
        if (newLocation == null)
            return false;

        // on ne fait rien si l'on est en mode "pas de navigation" et qu'une destination a été choisie
        if (this.navigationMode == MODE_NO_NAVIGATION && this.isDestinationLatLngAvailable() )
            return false;

        //le cas evident : si l'on a pas encore de coordonnées de départ on lance la recherche !
        if (this.currentLatLng == null)
        {
            return true;
        }

        //quelque soit le mode de locomotion, si la position actuelle est éloignée de la position précédente ---> on recalcule / redessine le tracé.
        //Derrière tout ça se trouve aussi le filtre des signaux irréguliers
        Location locationCurrent = new Location("");
        locationCurrent.setLatitude(this.currentLatLng.latitude);
        locationCurrent.setLongitude(this.currentLatLng.longitude);

        // Location.distanceTo returns metres, which matches the unit of
        // MIN_DISTANCE_FOR_TRACK_COMPUTE.
        if (newLocation.distanceTo(locationCurrent) > MIN_DISTANCE_FOR_TRACK_COMPUTE )
        {
            return true;
        }
        else
        {
            return false;
        }

    }

    /**
     * calcul du tracé pour se rendre chez l'usager sélectionné
     * Informe la console (via Log.e si le calcul du trajet n'est pas possible
     * lance le calcul asynchrone de du trajet
     */
    private void computeTrack(LatLng refDepartureLatLng, LatLng refDestinationLatLng)
    {
        if (!this.isDepartureLatLngAvailable())
        {
            Log.e("etchetag", LOG_TAG + " computeTrack / departure position is null, track cannot be computed !");
            return;
        }

        if (!this.isDestinationLatLngAvailable() && !this.isDestinationAdressAvailable())
        {
            Log.e("etchetag", LOG_TAG + " computeTrack / destination position and adress is null, track cannot be computed !");
            return;
        }

        //On peut lancer le calcul !
        ApplicationInfo ai = null;
        try
        {
            ai = this.getContext().getPackageManager().getApplicationInfo(this.getContext().getPackageName(), PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e("etchetag", LOG_TAG + " computeTrack / Can't get meta data");
            return;
        }

        // The key is read from the application meta-data in the manifest under
        // GOOGLE_MAP_API_STRING. An empty or absent key stops the computation.
        String apiKey = ai.metaData.getString(GOOGLE_MAP_API_STRING);
        if (TextUtils.isEmpty(apiKey))
        {
            Log.e("etchetag", LOG_TAG + " computeTrack / Can't get google map api key in meta data ");
            return;
        }

        //Récupération d'une instance pour information du trajet
        RetrieveDrivingDirectionAsyncTask taskRetrieveDrivingDirectionAsyncTask = new RetrieveDrivingDirectionAsyncTask(apiKey, this);
        //on configure le mode de navigation
        switch (this.navigationMode)
        {
            // The task uses its own mode numbering, which differs from the fragment's constants.
            // MODE_DRIVING (1) is sent as 0 and MODE_WALKING (4) as 1. MODE_NO_NAVIGATION matches
            // no case, so the task keeps whatever mode it starts with.
            case MODE_DRIVING:
                taskRetrieveDrivingDirectionAsyncTask.setModeNavigation(RetrieveDrivingDirectionAsyncTask.MODE_DRIVING);
                break;
            case MODE_BICYCLING:
                taskRetrieveDrivingDirectionAsyncTask.setModeNavigation(RetrieveDrivingDirectionAsyncTask.MODE_BICYCLING);
                break;
            case MODE_TRANSIT:
                taskRetrieveDrivingDirectionAsyncTask.setModeNavigation(RetrieveDrivingDirectionAsyncTask.MODE_TRANSIT);
                break;
            case MODE_WALKING:
                taskRetrieveDrivingDirectionAsyncTask.setModeNavigation(RetrieveDrivingDirectionAsyncTask.MODE_WALKING);
                break;
        }

        //Réinitialisation de la classe GoogleMapDirectionRoute qui est la finalité de notre travail
        this.googleMapDirectionStatus = null;
        this.googleMapDirectionRoute = null;

        //And launch the brain !
        if (this.isDestinationLatLngAvailable())
        {
            // Known coordinates take priority over the address. Only when the usager has no usable
            // coordinates is the address sent, and the destination is then read back from the
            // route.
            taskRetrieveDrivingDirectionAsyncTask.execute(  new LatLng(refDepartureLatLng.latitude, refDepartureLatLng.longitude),
                                                            refDestinationLatLng);
        }
        else if (this.isDestinationAdressAvailable())
        {
            taskRetrieveDrivingDirectionAsyncTask.setDestinationAdress(this.destinationAddress);
            taskRetrieveDrivingDirectionAsyncTask.execute(  new LatLng(refDepartureLatLng.latitude, refDepartureLatLng.longitude));
        }

        // One of the two launch branches above always runs here, because the check at the top of
        // the method already returned when neither coordinates nor address exist. The flag stays
        // set until onRetrieveDrivingDirectionCompleted clears it, and onMyLocationChange ignores
        // positions while it is set. The early returns for missing meta-data or key leave it
        // false.
        this.isComputingTrack = true;
    }


    //-----------------------------------------------------------------------------------
    //------------------------------- Gestion du mode de navigation  -----------------------------------
    //-----------------------------------------------------------------------------------

    public void setNavigationMode(int iNavigationMode)
    {
        // Unlike onMyLocationChange, this starts a request even while another is running.
        // Whichever completes last sets the displayed route.
        this.navigationMode = iNavigationMode;

        //Enfin on doit relancer le traitement
        this.computeTrack(this.currentLatLng, this.destinationLatLng); //@See cette méthode s'occupe de tout pour ensuite invoquer onRetrieveDrivingDirectionCompleted()
        this.refreshTrack();
    }

    @Override
    public void onRetrieveDrivingDirectionCompleted(GoogleMapDirectionJSONParser result)
    {
        Log.v("etchetag", LOG_TAG + " / onRetrieveDrivingDirectionCompleted");
        // This is cleared first, even for a null result, so the next location change that passes
        // needTrackRecomputation can start a new request.
        this.isComputingTrack = false; //on a plus de calcul en cours forcément

        // A null result is shown as "no route found" and the track is redrawn without a route.
        if (result == null)
        {
            this.googleMapDirectionStatus = "";
            this.googleMapDirectionRoute = null;
            this.refreshTrack();
            return;
        }

        this.googleMapDirectionStatus = result.getStatus();
        // On analyse le status de GoogleMapJSONParser pour ensuite récuperer la direction si l'on a réussi à calculer le chemin et récupérer le JSON
        if  (this.googleMapDirectionStatus != null && this.googleMapDirectionStatus.equalsIgnoreCase("OK"))
        {
            // calcul réussi :) maintenant récupération du ou des chemins et ajout pour le tracé
            List<GoogleMapDirectionRoute> lstRoute = result.getRoutes();
            if (lstRoute != null && lstRoute.size() > 0)
            {
                this.googleMapDirectionRoute = lstRoute.get(0); //Problématique du choix de route (plusieurs dans certains cas)

                // Etant donné que l'information sur la destination n'est pas connu,
                // Et que googleMapDirectionRoute est une ref mis à jour, on peut récupérer le postionnement de la cible
                this.destinationLatLngFounded = this.googleMapDirectionRoute.getDestinationPosition();

                // The camera is framed once, on the first successful route, unless a location
                // update already framed it. Later results leave the user's zoom and position
                // alone.
                if (this.cameraInitialized == false)
                    this.boundMapToTrack();
            }
            else
            {
                this.googleMapDirectionRoute = null;
            }
        }
        else
        {
            Log.e("etchetag", LOG_TAG + "/ onRetrieveDrivingDirectionCompleted"+" - status of json parser = "+result.getStatus());
            this.googleMapDirectionRoute = null;
        }

        //on rafraichit le tracé
        this.refreshTrack();

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Modes are matched by label text, not by position. A label that matches none of the four
        // does nothing.
        String selectionMode = this.spinnerAdapter.getItem(position);

        if (selectionMode.equals("Vélo"))
        {
            this.setNavigationMode(MODE_BICYCLING); //Constante de FragmentMap
        }
        else if (selectionMode.equals("Voiture"))
        {
            this.setNavigationMode(MODE_DRIVING); //Constante de FragmentMap
        }
        else if (selectionMode.equals("A pied"))
        {
            this.setNavigationMode(MODE_WALKING); //Constante de FragmentMap
        }
        else if (selectionMode.equals("Transports"))
        {
            this.setNavigationMode(MODE_TRANSIT); //Constante de FragmentMap
        }
    }


    @Override
    public void onNothingSelected(AdapterView<?> arg0)
    {
        // Aucun traitement si aucune sélection n'est réalisée sur le spinner
    }
}
