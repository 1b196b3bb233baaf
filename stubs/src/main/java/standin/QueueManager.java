// Stand-in queue manager: no real one can be had here. It listens on localhost, accepts
// connections of the MQ client stand-in on the server-connection channels of its state file, and
// answers the queue (41), channel (42) and listener (98) status inquiries from that file, read
// anew at each request. Usage: java -cp stubs/target/classes standin.QueueManager PORT STATEFILE
package standin;

import com.ibm.mq.pcf.PCFMessage;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class QueueManager
{
  private static final int MQRCCF_COMMAND_FAILED = 3008;
  private static final int MQRC_UNKNOWN_CHANNEL_NAME = 2540;
  private static final int CHANNEL_COMMAND = 42;
  private static final int CHANNEL_NAME = 3501;
  private static final int CHANNEL_TYPE = 1511;
  private static final int SERVER_CONNECTION = 7;

  // the parameter that names the objects of each command
  private static final Map<Integer, Integer> NAME_IDS = Map.of(41, 2016, CHANNEL_COMMAND, CHANNEL_NAME, 98, 3554);

  private final int port;
  private final File stateFile;
  private final List<Socket> clients = new ArrayList<>();
  private ServerSocket server;
  private Thread acceptor;

  public QueueManager(int port, File stateFile)
  {
    this.port = port;
    this.stateFile = stateFile;
  }

  public static void main(String[] args) throws IOException
  {
    new QueueManager(Integer.parseInt(args[0]), new File(args[1])).start();
    System.out.println("Stand-in queue manager listening on localhost:" + args[0] + ", state " + args[1]);
  }

  public void start() throws IOException
  {
    server = new ServerSocket();
    server.setReuseAddress(true);
    server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    acceptor = new Thread(this::acceptConnections, "queue-manager");
    acceptor.start();
  }

  /**
   * Stops listening, once the port is free again, and drops every connection.
   */
  public void stop() throws IOException, InterruptedException
  {
    server.close();
    acceptor.join();
    synchronized (clients)
    {
      for (Socket client : clients)
        client.close();
      clients.clear();
    }
  }

  private void acceptConnections()
  {
    while (true)
    {
      Socket client;
      try
      {
        client = server.accept();
      }
      catch (IOException ex)
      {
        return; // stopped
      }
      synchronized (clients)
      {
        clients.add(client);
      }
      new Thread(() -> serve(client), "queue-manager-connection").start();
    }
  }

  private void serve(Socket client)
  {
    try (Socket s = client)
    {
      ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
      out.flush();
      ObjectInputStream in = new ObjectInputStream(s.getInputStream());
      String channel = (String) in.readObject();
      boolean known = false;
      for (PCFMessage object : readState())
        known |= object.getCommand() == CHANNEL_COMMAND && channel.equals(object.getParameterValue(CHANNEL_NAME))
            && Integer.valueOf(SERVER_CONNECTION).equals(object.getParameterValue(CHANNEL_TYPE));
      out.writeObject(known ? 0 : MQRC_UNKNOWN_CHANNEL_NAME);
      out.flush();
      while (known)
      {
        out.writeObject(answer((PCFMessage) in.readObject()));
        out.flush();
        out.reset();
      }
    }
    catch (EOFException | SocketException ex)
    {
      // the client went away, or the queue manager stopped
    }
    catch (IOException | ClassNotFoundException | RuntimeException ex)
    {
      ex.printStackTrace();
    }
    synchronized (clients)
    {
      clients.remove(client);
    }
  }

  /**
   * One response per object of the request's command whose name matches the request's generic
   * name: "*", "PREFIX*" or the exact name. Any other command gets an error reply.
   */
  private PCFMessage[] answer(PCFMessage request) throws IOException
  {
    Integer nameId = NAME_IDS.get(request.getCommand());
    Object generic = nameId == null ? null : request.getParameterValue(nameId);
    if (!(generic instanceof String))
      return new PCFMessage[] { new PCFMessage(request.getCommand(), 2, MQRCCF_COMMAND_FAILED) };
    String pattern = (String) generic;
    List<PCFMessage> responses = new ArrayList<>();
    for (PCFMessage object : readState())
    {
      String name = String.valueOf(object.getParameterValue(nameId));
      if (object.getCommand() == request.getCommand()
          && (pattern.endsWith("*") ? name.startsWith(pattern.substring(0, pattern.length() - 1)) : name.equals(pattern)))
        responses.add(object);
    }
    // A name that matches nothing gives an empty reply here, where a real queue manager answers a
    // channel status inquiry that finds nothing with an error reply.
    return responses.toArray(new PCFMessage[0]);
  }

  /**
   * Reads the state file: '#' comments, and one object a line, <command>;<id>=<value>;... where a
   * value is an integer (a long when it does not fit an int), a comma-separated list of integers,
   * or text.
   */
  private List<PCFMessage> readState() throws IOException
  {
    List<PCFMessage> objects = new ArrayList<>();
    for (String line : Files.readAllLines(stateFile.toPath()))
    {
      if (line.trim().isEmpty() || line.trim().startsWith("#"))
        continue;
      String[] parts = line.split(";");
      PCFMessage object = new PCFMessage(Integer.parseInt(parts[0].trim()));
      for (int i = 1; i < parts.length; i++)
      {
        int eq = parts[i].indexOf('=');
        int id = Integer.parseInt(parts[i].substring(0, eq).trim());
        String value = parts[i].substring(eq + 1);
        if (value.matches("-?\\d+"))
        {
          long number = Long.parseLong(value);
          if (number == (int) number)
            object.addParameter(id, (int) number);
          else
            object.addParameter(id, number);
        }
        else if (value.matches("-?\\d+(,-?\\d+)+"))
          object.addParameter(id, Arrays.stream(value.split(",")).mapToInt(Integer::parseInt).toArray());
        else
          object.addParameter(id, value);
      }
      objects.add(object);
    }
    return objects;
  }
}
