/*
 * Builds one document from a printer sub-builder, a drawer sub-builder and a top-margin setting,
 * then compares getCommands against the exact expected text. The match is character for character,
 * so tab indentation, the ": " separators, key order and the missing trailing newline all count.
 * The setting is added last but must come out ahead of both categories. Printer and Drawer keep
 * the order they were added in.
 */
package com.starmicronics.stario10.starxpandcommand;

import static org.junit.Assert.assertEquals;

import com.starmicronics.stario10.starxpandcommand.drawer.Channel;
import com.starmicronics.stario10.starxpandcommand.drawer.OpenParameter;
import com.starmicronics.stario10.starxpandcommand.printer.Alignment;
import com.starmicronics.stario10.starxpandcommand.printer.CutType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A StarXpand document as a caller builds it: settings go ahead of the sub-builders' contents, and
 * text is escaped for JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class StarXpandCommandBuilderTest {
    @Test
    public void buildsADocumentFromTheSubBuilders() {
        // settingTopMargin is chained after addPrinter and addDrawer, yet the expected output
        // lists Setting.TopMargin first.
        String commands = new StarXpandCommandBuilder().addDocument(new DocumentBuilder()
                .addPrinter(new PrinterBuilder()
                        .styleAlignment(Alignment.Center)
                        .actionPrintText("Hello \"Star\"\n")
                        .actionCut(CutType.Partial))
                .addDrawer(new DrawerBuilder().actionOpen(new OpenParameter(Channel.No1, 200)))
                .settingTopMargin(2.0)).getCommands();
        System.out.println(commands);
        // The Java literal "Hello \"Star\"\n" is the text Hello "Star" plus a newline, which must
        // appear JSON-escaped as \"Star\" and \n (each backslash doubled again in this source).
        // OpenParameter(Channel.No1, 200) is expected as "channel": "No.1" and "on_time": 200, and
        // 2.0 keeps its decimal point.
        assertEquals(String.join("\n",
                "{",
                "\t\"title\": \"StarXpandCommand\",",
                "\t\"version\": \"1.0.0\",",
                "\t\"contents\": [",
                "\t\t{",
                "\t\t\t\"category\": \"Document\",",
                "\t\t\t\"contents\": [",
                "\t\t\t\t{",
                "\t\t\t\t\t\"method\": \"Setting.TopMargin\",",
                "\t\t\t\t\t\"parameter\": {",
                "\t\t\t\t\t\t\"height\": 2.0",
                "\t\t\t\t\t}",
                "\t\t\t\t},",
                "\t\t\t\t{",
                "\t\t\t\t\t\"category\": \"Printer\",",
                "\t\t\t\t\t\"contents\": [",
                "\t\t\t\t\t\t{",
                "\t\t\t\t\t\t\t\"method\": \"Style.Alignment\",",
                "\t\t\t\t\t\t\t\"parameter\": {",
                "\t\t\t\t\t\t\t\t\"position\": \"Center\"",
                "\t\t\t\t\t\t\t}",
                "\t\t\t\t\t\t},",
                "\t\t\t\t\t\t{",
                "\t\t\t\t\t\t\t\"method\": \"Action.Print.Text\",",
                "\t\t\t\t\t\t\t\"parameter\": {",
                "\t\t\t\t\t\t\t\t\"content\": \"Hello \\\"Star\\\"\\n\"",
                "\t\t\t\t\t\t\t}",
                "\t\t\t\t\t\t},",
                "\t\t\t\t\t\t{",
                "\t\t\t\t\t\t\t\"method\": \"Action.Cut\",",
                "\t\t\t\t\t\t\t\"parameter\": {",
                "\t\t\t\t\t\t\t\t\"type\": \"Partial\"",
                "\t\t\t\t\t\t\t}",
                "\t\t\t\t\t\t}",
                "\t\t\t\t\t]",
                "\t\t\t\t},",
                "\t\t\t\t{",
                "\t\t\t\t\t\"category\": \"Drawer\",",
                "\t\t\t\t\t\"contents\": [",
                "\t\t\t\t\t\t{",
                "\t\t\t\t\t\t\t\"method\": \"Action.Open\",",
                "\t\t\t\t\t\t\t\"parameter\": {",
                "\t\t\t\t\t\t\t\t\"channel\": \"No.1\",",
                "\t\t\t\t\t\t\t\t\"on_time\": 200",
                "\t\t\t\t\t\t\t}",
                "\t\t\t\t\t\t}",
                "\t\t\t\t\t]",
                "\t\t\t\t}",
                "\t\t\t]",
                "\t\t}",
                "\t]",
                "}"), commands);
    }
}
