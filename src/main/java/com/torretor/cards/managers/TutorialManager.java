/*
 * Builds the fixed, ordered list of tutorial screens: two confirmation screens followed by eleven
 * form screens, each pairing a drawable with string resources.
 */
package com.torretor.cards.managers;

import android.content.res.Resources;

import com.torretor.cards.R;
import com.torretor.cards.presentation.activities.TutorialActivity;
import com.torretor.cards.presentation.activities.TutorialActivity.TutorialModel;

import java.util.ArrayList;

public class TutorialManager {


    /**
     * Builds a new list on each call, so a caller can change its copy without affecting later
     * calls. Screens appear in the order they are added, thirteen in all.
     */
    public static ArrayList<TutorialActivity.TutorialModel> createTutorialScreens() {

        ArrayList<TutorialActivity.TutorialModel> screens = new ArrayList<>();

        // The first two entries use createConfirmation with an integer and an action constant; the
        // first uses NEXT_ACTION and the second EXIT_ACTION.
        screens.add(
                TutorialModel.createConfirmation(
                        R.drawable.crown,
                        R.string.tutorial_know,
                        2,
                        TutorialModel.NEXT_ACTION
                )
        );

        screens.add(
                TutorialModel.createConfirmation(
                        R.drawable.tutorial_special_trump,
                        R.string.tutorial_know_specials,
                        8,
                        TutorialModel.EXIT_ACTION
                )
        );

        // Uses the five-argument form with both flags false; every form screen from here through
        // the one for naras, except this one, uses the three-argument overload.
        screens.add(
                TutorialModel.createForm(
                        R.drawable.tutorial_teams,
                        R.string.tutorial_setup_title,
                        R.string.tutorial_setup_desc,
                        false,
                        false
                )
        );

        // Reuses the setup title from the screen before, with a different description and image.
        screens.add(
                TutorialModel.createForm(
                        R.drawable.cardsnations,
                        R.string.tutorial_setup_title,
                        R.string.tutorial_setup_cards
                )
        );

        screens.add(
                TutorialModel.createForm(
                        R.drawable.tutorial_rounds,
                        R.string.tutorial_gameplay_title,
                        R.string.tutorial_gameplay_desc
                )
        );

        screens.add(
                TutorialModel.createForm(
                        R.drawable.tutorial_scores,
                        R.string.tutorial_goal_title,
                        R.string.tutorial_goal_desc
                )
        );

        // Reuses the tutorial_rounds drawable from the gameplay screen; the rules title is shared
        // with the next screen.
        screens.add(
                TutorialModel.createForm(
                        R.drawable.tutorial_rounds,
                        R.string.tutorial_rules_title,
                        R.string.tutorial_rules_desc
                )
        );

        screens.add(
                TutorialModel.createForm(
                        R.drawable.tutorial_trump,
                        R.string.tutorial_rules_title,
                        R.string.tutorial_rules_trump
                )
        );

        screens.add(
                TutorialModel.createForm(
                        R.drawable.tutorial_hokms,
                        R.string.tutorial_hokm_title,
                        R.string.tutorial_hokm_desc
                )
        );

        // The three screens from here take their titles from the trump string resources instead of
        // tutorial titles.
        screens.add(
                TutorialModel.createForm(
                        R.drawable.saras,
                        R.string.trump_saras,
                        R.string.tutorial_saras_desc
                )
        );

        screens.add(
                TutorialModel.createForm(
                        R.drawable.naras,
                        R.string.trump_naras,
                        R.string.tutorial_naras_desc
                )
        );

        // The only screen with the first flag set to true.
        screens.add(
                TutorialModel.createForm(
                        R.drawable.anaras,
                        R.string.trump_anaras,
                        R.string.tutorial_anaras_desc,
                        true,
                        false
                )
        );

        // The final screen passes Resources.ID_NULL as its title, so this screen has no title
        // resource, only the finish text.
        screens.add(
                TutorialModel.createForm(
                        R.drawable.crown,
                        Resources.ID_NULL,
                        R.string.tutorial_finish,
                        false,
                        true
                )
        );

        return screens;
    }


}
