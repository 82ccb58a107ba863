/*
 * Declares the contracts that repositories implement: user preferences, clipboard text,
 * resource-derived values, and an empty events group. Some reads are plain getters, while others
 * deliver values as a Flowable or LiveData, so callers can observe changes over time instead of
 * reading once.
 */
package ua.ralsalia.oratory.core.interfaces;

import android.arch.lifecycle.LiveData;

import io.reactivex.Flowable;

import org.jetbrains.annotations.NotNull;

import ua.ralsalia.oratory.core.model.Size;

public interface RepoContract {
    interface UserPreferences {

        boolean getIsMyWidgetSideLeft();

        void setIsMyWidgetSideLeft(boolean isLeft);

        /**
         * Unlike the plain getter for the user's own side, this side flag is delivered as a
         * stream.
         */
        Flowable<Boolean> getIsLastWidgetSideLeft();

        void setIsLastWidgetSideLeft(boolean isLeft);

        /**
         * Marked not-null, so implementations must return a theme string rather than null.
         */
        @NotNull String getTheme();

        void setTheme(String theme);

        float getTextSize();

        void setTextSize(float size);

        float getTextSpeed();

        void setTextSpeed(float speed);

        int getOpacity();

        void setOpacity(int opacity);

        Flowable<Boolean> getIsSuggestToCopyEnabled();

        boolean isFirstUse();

        LiveData<Boolean> isPremiumUser();

        void setIsPremiumUser(boolean isPremium);
    }

    interface Clipboard {
        /**
         * Delivers clipboard text as a Flowable rather than returning it once.
         */
        Flowable<String> getTextFromClipboard();
    }

    interface ResourcesValues {
        Size getBubbleSize();

        int getStatusBarHeight();

        int getWidgetBtnMargin();

        int getMinTextSize();

        int getMaxTextSize();

        int getBubbleStartYPosition();

        Size getStandardWidgetSize();

        Size getMinimalWidgetSize();

        int getStandardOpacity();

        int getMinifiedBubbleSizePixels();

        String getStandardTheme();

        String getLoremText();
    }

    interface Events {

    }
}
