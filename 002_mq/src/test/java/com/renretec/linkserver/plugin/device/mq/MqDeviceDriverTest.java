/*
 * Runs MqDeviceDriver against a QueueManager on a free local port, which answers from a state file
 * with one record per line. Each test writes the state file, connects with a connectionProperties
 * table, and reads a variable. Together the tests check how records become queue, channel and
 * listener rows, how connecting fails, and how the driver recovers after the link drops. Each
 * record is a leading number followed by key=value pairs separated by ";".
 */
package com.renretec.linkserver.plugin.device.mq;

import static org.junit.Assert.*;

import com.renretec.aggregate.common.context.VariableDefinition;
import com.renretec.aggregate.common.datatable.DataRecord;
import com.renretec.aggregate.common.datatable.DataTable;
import com.renretec.aggregate.common.datatable.TableFormat;
import com.renretec.aggregate.common.device.DeviceContext;
import com.renretec.aggregate.common.device.DeviceException;
import com.renretec.aggregate.common.device.DisconnectionException;
import com.renretec.aggregate.common.security.ServerPermissionChecker;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.QueueManager;

public class MqDeviceDriverTest
{
  /**
   * Every writeState call keeps this record first, so the channel named in connect exists.
   */
  private static final String CHANNEL = "42;3501=APP.SVRCONN;1511=7;1527=3;3529=2026-12-01;3528=09.00.00;1539=40;1538=38;1536=5000000000;1535=4096";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File state;
  private int port;
  private QueueManager qm;
  private MqDeviceDriver driver = new MqDeviceDriver();
  private DeviceContext context = new DeviceContext();

  @Before
  public void startQueueManager() throws Exception
  {
    state = tmp.newFile("state.txt");
    writeState(CHANNEL);
    // The socket on port 0 is opened and closed only to get a free port number for the
    // QueueManager.
    try (ServerSocket s = new ServerSocket(0))
    {
      port = s.getLocalPort();
    }
    qm = new QueueManager(port, state);
    qm.start();
    // Registers the driver's definitions in context before any test looks them up.
    driver.setupDeviceContext(context);
  }

  @After
  public void stopQueueManager() throws Exception
  {
    qm.stop();
  }

  private void writeState(String... lines) throws Exception
  {
    // Replaces the whole file. The QueueManager sees changes made after connecting, as
    // readsChannels shows by rewriting the file and getting the new result.
    Files.write(state.toPath(), Arrays.asList(lines));
  }

  private void connect(int port, String channel) throws Exception
  {
    // One record in FORMAT field order: address, port, channel, then a timeout of 5000.
    DataTable cp = new DataTable(ConnectionProperties.FORMAT);
    cp.addRecord().addValue("localhost").addValue(port).addValue(channel).addValue(5000L);
    context.setVariable("connectionProperties", cp);
    driver.connect();
  }

  private DataTable read(String name) throws Exception
  {
    // Uses only the definitions the driver reports, so the driver must be connected first.
    for (VariableDefinition vd : driver.readVariableDefinitions())
      if (vd.getName().equals(name))
        return driver.readVariableValue(vd);
    throw new AssertionError("no variable " + name);
  }

  /**
   * Renders a record as field=value pairs in format order so a whole row is compared at once; null
   * values print as "null".
   */
  private static String row(DataTable table, int index)
  {
    DataRecord rec = table.getRecord(index);
    TableFormat format = table.getFormat();
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < format.getFieldCount(); i++)
      sb.append(format.getField(i).getName()).append('=').append(rec.getValue(format.getField(i).getName())).append(' ');
    return sb.toString().trim();
  }

  private static Object time(String text) throws Exception
  {
    // Matches the layout of the state file's separate date and time values, with dots in the time,
    // to build the expected Date values.
    return new SimpleDateFormat("yyyy-MM-dd HH.mm.ss").parse(text);
  }

  @Test
  public void setupRegistersConnectionProperties()
  {
    VariableDefinition vd = context.getVariableDefinition("connectionProperties");
    assertEquals(ConnectionProperties.class, vd.getValueClass());
    assertEquals(ServerPermissionChecker.getManagerPermissions(), vd.getWritePermissions());
    // Checks the defaults that setup applies to the device context.
    assertEquals(300000L, context.getDefaultSynchronizationPeriod());
    assertEquals("mq", context.getDeviceType());
  }

  @Test
  public void connectUsesTheStoredProperties() throws Exception
  {
    connect(port, "APP.SVRCONN");
    assertTrue(driver.isConnected());
    // Once connected, the driver offers exactly these three variables, in this order.
    assertEquals("[queues, channels, listeners]", driver.readVariableDefinitions().stream().map(VariableDefinition::getName).toList().toString());
  }

  @Test
  public void connectFailures() throws Exception
  {
    // The socket is already closed, so nothing listens on this port and connect fails.
    int closed;
    try (ServerSocket s = new ServerSocket(0))
    {
      closed = s.getLocalPort();
    }
    assertThrows(DeviceException.class, () -> connect(closed, "APP.SVRCONN"));
    // A reachable queue manager still refuses a channel that its state file lacks.
    assertThrows(DeviceException.class, () -> connect(port, "NO.SUCH.CHANNEL"));
    // Neither failed attempt leaves the driver connected.
    assertFalse(driver.isConnected());
  }

  @Test
  public void readsQueues() throws Exception
  {
    // The first record fills every field, while the second uses blanks and -1 to show which values
    // become null.
    writeState(CHANNEL,
               "41;2016=ORDERS;3=12;3130=2026-12-01;3131=10.15.00;3128=2026-12-02;3129=11.16.30;1227=90;1226=2500000,1200000;17=1;18=2;1027=3",
               "41;2016=EMPTY;3=0;3130= ;3131=;3128=;3129=;1227=-1;1226=-1,-1;17=0;18=0;1027=0");
    connect(port, "APP.SVRCONN");
    DataTable queues = read("queues");

    assertEquals(2, queues.getRecordCount());
    DataRecord orders = queues.getRecord(0);
    assertEquals("ORDERS", orders.getValue("name"));
    assertEquals(12, orders.getValue("depth"));
    assertEquals(time("2026-12-01 10.15.00"), orders.getValue("lastGet"));
    assertEquals(time("2026-12-02 11.16.30"), orders.getValue("lastPut"));
    // The stored 90 arrives as 90000, multiplied by 1000, while the pair 2500000,1200000 arrives
    // divided by 1000 as 2500 and 1200.
    assertEquals(90000L, orders.getValue("maxAge"));
    assertEquals(2500L, orders.getValue("averageAgeShortTerm"));
    assertEquals(1200L, orders.getValue("averageAgeLongTerm"));
    assertEquals(1, orders.getValue("openInputCount"));
    assertEquals(2, orders.getValue("openOutputCount"));
    assertEquals(3, orders.getValue("uncommittedMessages"));
    // A blank date or time gives null lastGet and lastPut, -1 gives null for maxAge and both
    // averages, and zero counts stay 0.
    assertEquals("name=EMPTY depth=0 lastGet=null lastPut=null maxAge=null averageAgeShortTerm=null averageAgeLongTerm=null"
                 + " openInputCount=0 openOutputCount=0 uncommittedMessages=0", row(queues, 1));
  }

  @Test
  public void readsChannelsAndFailsOnBlankStartDate() throws Exception
  {
    connect(port, "APP.SVRCONN");
    DataTable channels = read("channels");
    assertEquals(1, channels.getRecordCount());
    // bytesReceived is 5000000000, beyond the int range, so it is carried as a long.
    assertEquals("name=APP.SVRCONN type=7 status=3 startTime=" + time("2026-12-01 09.00.00")
                 + " buffersReceived=40 buffersSent=38 bytesReceived=5000000000 bytesSent=4096", row(channels, 0));
    // type and status keep the integer codes their selection values are keyed on
    assertEquals(7, channels.getRecord(0).getValue("type"));
    assertEquals(3, channels.getRecord(0).getValue("status"));

    // Adds a second channel, IDLE, whose start date is blank. Unlike the queue dates, this fails
    // the whole read with DeviceException instead of giving null.
    writeState(CHANNEL, CHANNEL.replace("APP.SVRCONN", "IDLE").replace("3529=2026-12-01", "3529="));
    assertThrows(DeviceException.class, () -> read("channels"));
  }

  @Test
  public void readsListeners() throws Exception
  {
    writeState(CHANNEL, "98;3554=LISTENER.TCP;3555=Main listener;1599=2;3556=2026-12-01;3557=08.59.58;1602=100;1520=1;1518=4");
    connect(port, "APP.SVRCONN");
    DataTable listeners = read("listeners");
    assertEquals(1, listeners.getRecordCount());
    // The description keeps its space, and the other values appear in field order.
    assertEquals("name=LISTENER.TCP description=Main listener status=2 startTime=" + time("2026-12-01 08.59.58")
                 + " backlog=100 commands=1 sessions=4", row(listeners, 0));
  }

  @Test
  public void lostLinkGivesDisconnectionAndReconnectWorks() throws Exception
  {
    connect(port, "APP.SVRCONN");
    // Stopping the queue manager under a live connection makes the next read throw
    // DisconnectionException.
    qm.stop();
    assertThrows(DisconnectionException.class, () -> read("queues"));
    // disconnect still completes after the lost link and clears the connected state.
    driver.disconnect();
    assertFalse(driver.isConnected());

    // A new QueueManager starts on the same port and state file, and the same driver connects
    // again.
    qm = new QueueManager(port, state);
    qm.start();
    connect(port, "APP.SVRCONN");
    // The state holds only the channel record, so there are no queue rows.
    assertEquals(0, read("queues").getRecordCount());
    VariableDefinition unknown = new VariableDefinition("other", new TableFormat(), true, false, "other", "remote");
    // A definition the driver never offered is refused with DeviceException.
    assertThrows(DeviceException.class, () -> driver.readVariableValue(unknown));
    driver.disconnect();
    assertFalse(driver.isConnected());
  }
}
