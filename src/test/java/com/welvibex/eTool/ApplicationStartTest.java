/*
 * Starts the configured application, waits until the database manager reports ready, then checks
 * that the database file exists and that no business is stored.
 */
package com.welvibex.eTool;

import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = EToolApplication.class)
public class ApplicationStartTest {

    @Test
    public void startFromManifestCopiesBundledDatabaseAndReportsItReady() throws Exception {
        EToolApplication app = (EToolApplication) RuntimeEnvironment.getApplication();
        TestSupport.waitFor(() -> EToolApplication.getDBManager().isReady());
        assertTrue(app.getDatabasePath("eToolDatabase.sqlite").exists());
        assertTrue(EToolApplication.getDBManager().getDataBusinessController().getAllBusiness().isEmpty());
    }
}
