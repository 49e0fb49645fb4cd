/*
 * Sends BPMEvents as JMS object messages through one connection, session and producer that each
 * instance opens when it is built. getMessageSender finds the prefix, connection factory and queue
 * in JNDI before building one; callers send events and then call close to release the connection.
 */
package com.torrovo.nxj.bpm.engine.services.policyExecution;

import com.torrovo.nxj.bpm.engine.BPMEvent;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/*-----

Class:      MessageSender

Description:
    Sends BPMEvents to the engine's event queue, each as an ObjectMessage.
    The connection factory and the queue are bound in JNDI under
    JNDI_PREFIX + "/jms/ConnectionFactory" and JNDI_PREFIX + "/jms/EventQueue".

----- */


public class MessageSender {
    public static final String CONNECTION_FACTORY_SUFFIX = "/jms/ConnectionFactory";
    public static final String QUEUE_SUFFIX = "/jms/EventQueue";

    protected Connection connection;
    protected Session session;
    protected MessageProducer producer;


    protected MessageSender(ConnectionFactory factory, Queue queue) throws JMSException {
        connection = factory.createConnection();
        // Not transacted, with auto-acknowledge, so each send needs no commit.
        session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        producer = session.createProducer(queue);
    }

    public static MessageSender getMessageSender() throws NamingException, JMSException {
        InitialContext context = new InitialContext();
        // With a prefix p, the lookups below use p/jms/ConnectionFactory and p/jms/EventQueue.
        String jndiPrefix = (String) context.lookup("java:comp/env/JNDI_PREFIX");
        ConnectionFactory factory = (ConnectionFactory) context.lookup(jndiPrefix + CONNECTION_FACTORY_SUFFIX);
        Queue queue = (Queue) context.lookup(jndiPrefix + QUEUE_SUFFIX);
        return new MessageSender(factory, queue);
    }

    public void sendEvent(BPMEvent event) throws JMSException {
        // createObjectMessage serializes the event, so each value in its attribute map must be
        // serializable too.
        producer.send(session.createObjectMessage(event));
    }

    public void close() throws JMSException {
        // Closing the connection also closes its session and producer, so no events can be sent
        // afterwards.
        connection.close();
    }
}
