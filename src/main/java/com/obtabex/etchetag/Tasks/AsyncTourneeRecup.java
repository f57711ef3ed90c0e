package com.obtabex.etchetag.Tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.alamkanak.weekview.WeekViewEvent;
import com.obtabex.etchetag.Events.TourneeDataRecupEvent;
import com.obtabex.etchetag.Model.ClassTournee;
import com.obtabex.etchetag.Model.ClassTourneeDataSource;
import com.obtabex.etchetag.Model.Parameters;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Recherche en base les tournées génériques du salarié pour un mois et un type, et les convertit en
 * évènements d'agenda (WeekViewEvent) dont l'identifiant est la cleTournee.
 * Paramètres de execute : année, mois (1 à 12), type de tournée (ClassTournee.TYPE_*).
 * Le résultat, jamais null, est publié par EventBus dans un TourneeDataRecupEvent.
 */
public class AsyncTourneeRecup extends AsyncTask<Integer, Void, List<WeekViewEvent>> {

    private static final String LOG_TAG = AsyncTourneeRecup.class.getSimpleName();

    @Override
    protected List<WeekViewEvent> doInBackground(Integer... params) {
        List<WeekViewEvent> events = new ArrayList<>();

        if (params.length < 3) {
            Log.e("etchetag", LOG_TAG + " / doInBackground - year, month and type expected");
            return events;
        }

        ClassTourneeDataSource tourneeDataSource = new ClassTourneeDataSource();
        tourneeDataSource.open();
        List<ClassTournee> tournees = tourneeDataSource.getTourneeGenericListForSalarieAndMonthAndType(
                Parameters.getInstance().getIdentifier(), params[0], params[1], new int[]{params[2]});
        tourneeDataSource.close();

        for (ClassTournee tournee : tournees) {
            // Without a theoretical start the round cannot be placed in the agenda.
            if (tournee.getDebutTheorique() == null) {
                continue;
            }

            WeekViewEvent event = new WeekViewEvent(tournee.getCleTournee(), tournee.getLibelle(),
                    tournee.getDebutTheorique(), tournee.getFinTheorique());
            event.setColor(tournee.getCouleur());
            events.add(event);
        }

        return events;
    }

    @Override
    protected void onPostExecute(List<WeekViewEvent> events) {
        EventBus.getDefault().post(new TourneeDataRecupEvent(events));
    }
}
