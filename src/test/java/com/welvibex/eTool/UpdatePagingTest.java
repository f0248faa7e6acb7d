/*
 * Writes a catalogue with one family, FX, and 150 ranges, R0 to R149, into target/bsl-paging, and
 * serves it from the BSL server for this class. The test then waits until the application's
 * start-up update has stored all 150 ranges under FX, which takes more than one page of 99.
 */
package com.welvibex.eTool;


import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** More changed items than one page of 99 arrive over several pages. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePagingTest {

    @ClassRule
    public static final ExternalResource BSL = TestSupport.bsl(UpdatePagingTest::writeData);

    private static File writeData() throws Exception {
        StringBuilder data = new StringBuilder("<catalogue><category id=\"FX\" type=\"3\" name=\"Family\" changed=\"2015-02-01\"/>");
        for (int i = 0; i < 150; i++) {
            data.append("<range id=\"R").append(i).append("\" name=\"Range ").append(i)
                    .append("\" families=\"FX\" created=\"2015-02-01\" changed=\"2015-02-01\"/>");
        }
        File file = new File("target/bsl-paging/catalogue.xml");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data.append("</catalogue>").toString().getBytes("UTF-8"));
        return file;
    }

    @Test
    public void allRangesOfSeveralPagesAreStored() throws Exception {
        TestSupport.waitForDatabase();
        // If only the first page were stored, the count would stay at 99, and waitFor would fail
        // after its 20 s deadline.
        TestSupport.waitFor(() -> EToolApplication.getDBManager().getDataRangeController().getRangeByFamily("FX").size() == 150);
    }
}
